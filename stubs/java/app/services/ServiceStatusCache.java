// Stand-in for play-services-basement's GoogleServices loader (its minified class): reads the
// app's google_app_id resource once; the status is SUCCESS when it is there.
package app.services;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;

public final class ServiceStatusCache {
    public static final Object LOCK = new Object();
    public static ServiceStatusCache instance;

    public final Status status;
    public final String appId;

    public ServiceStatusCache(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        appId = id == 0 ? null : context.getString(id);
        status = TextUtils.isEmpty(appId) ? new Status(10, "Missing google app id value from from string resources with name google_app_id.") : Status.RESULT_SUCCESS;
    }

    /** The loaded instance; throws when none was loaded yet. */
    public static ServiceStatusCache check(String method) {
        synchronized (LOCK) {
            if (instance == null) {
                throw new IllegalStateException("Initialize must be called before " + method + ".");
            }
            return instance;
        }
    }
}
