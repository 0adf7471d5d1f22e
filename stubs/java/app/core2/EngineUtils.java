// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

/** The engine's utilities: its random id, permission and name checks. */
public class EngineUtils extends BaseComponent {
    public boolean initialized;
    public final AtomicLong randomId = new AtomicLong();

    public EngineUtils(AppContext context) {
        super(context);
    }

    public boolean hasPermission(String permission) {
        return getAppContext().context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A name of up to 40 letters, digits and underscores that starts with a letter. */
    public boolean isValidName(String type, String name) {
        if (TextUtils.isEmpty(name) || name.length() > 40 || !Character.isLetter(name.charAt(0))) {
            logger().error.logValues("Name is invalid", type, name);
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != '_' && !Character.isLetterOrDigit(c)) {
                logger().error.logValues("Name contains invalid characters", type, name);
                return false;
            }
        }
        return true;
    }

    /** Whether the app ids differ from the stored ones: the GMP ids when both are there, else the AdMob ids. */
    public static boolean idsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        boolean noGmp = TextUtils.isEmpty(gmpAppId);
        boolean noStoredGmp = TextUtils.isEmpty(storedGmpAppId);
        if (!noGmp && !noStoredGmp) {
            return !gmpAppId.equals(storedGmpAppId);
        }
        if (noGmp && noStoredGmp) {
            return !TextUtils.equals(TextUtils.isEmpty(admobAppId) ? null : admobAppId, TextUtils.isEmpty(storedAdmobAppId) ? null : storedAdmobAppId);
        }
        return !noStoredGmp || !TextUtils.equals(admobAppId, storedAdmobAppId);
    }

    /** Whether the app declares an enabled AppMeasurementService. */
    public static boolean isServiceEnabled(Context context) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"), 0);
            return info != null && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
