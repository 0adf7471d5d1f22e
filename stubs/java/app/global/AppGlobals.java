// Stand-in for the Alipay SDK's global holder (com.alipay.sdk, not served here): the application
// context it was given and this install's device id (utdid).
package app.global;

import android.content.Context;

import java.util.UUID;

public final class AppGlobals {
    private static final AppGlobals instance = new AppGlobals();

    public Context context;
    private String utdid;

    public static AppGlobals getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A random id made once per run of the app. */
    public synchronized String getUtdid() {
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
        }
        return utdid;
    }
}
