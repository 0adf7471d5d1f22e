package notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device's push token: it is saved under "DeviceID" in "MyPrefsFile", where the
 * registration requests read it.
 */
public final class PushTokenHelper {

    private PushTokenHelper() {
    }

    public static void updateToken(Context context, String token) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        preferences.edit().putString("DeviceID", token).commit();
    }
}
