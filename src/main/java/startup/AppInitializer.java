package startup;

import android.app.NotificationManager;
import android.os.Build;

import app.compat2.CompatHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

/**
 * Start-up work of the main screen, run once the account is loaded: from Android 8 (API 26) a
 * notification needs a channel, so the app's default channel (the one the push messages post to)
 * is created here. Creating an existing channel again only updates its name.
 */
public final class AppInitializer {
    private AppInitializer() {}

    public static void initialize(MyApplication app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(CompatHelper.createDefaultChannel(app.getString(R.string.app_name)));
        }
    }
}
