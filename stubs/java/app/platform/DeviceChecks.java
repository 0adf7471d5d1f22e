// Stand-in for play-services-basement's InstantApps check (its minified helper).
package app.platform;

import android.content.Context;

public final class DeviceChecks {
    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
