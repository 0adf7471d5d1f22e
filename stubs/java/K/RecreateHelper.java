// Stand-in for androidx.core's ActivityRecreator reflection (package-private there): the
// ActivityThread.performStopActivity methods, with and without a reason, or null where the
// platform has none.
package K;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class RecreateHelper {
    public static final Method recreateWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method recreateLegacy = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
