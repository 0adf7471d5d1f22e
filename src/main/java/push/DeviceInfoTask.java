package push;

import android.content.Context;

import app.model.AccountInfo;

/** A pending upload of this device's push details for an account (run by EPOSTaskRunnable). */
public final class DeviceInfoTask {
    public final Context context;
    public final AccountInfo token;
    public final String userId;

    public DeviceInfoTask(Context context, AccountInfo token, String userId) {
        this.context = context;
        this.token = token;
        this.userId = userId;
    }
}
