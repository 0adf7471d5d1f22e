package startup;

import android.app.Application;

/**
 * Runs right after the application's base context is attached, before any other class of the app
 * is loaded. This is where MultiDex installs the secondary dex files on Android 4.x; from Android
 * 5.0 (API 21) the runtime loads every dex file of the APK itself, so there is nothing to install.
 */
public final class BaseContextHook {
    private BaseContextHook() {}

    public static void attach(Application application) {
    }
}
