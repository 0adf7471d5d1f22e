// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import android.os.Bundle;

/** Adds the current screen to an event's parameters. */
public final class ScreenParams {
    public static void putScreenInfo(String screen, Bundle params, boolean override) {
        if (screen != null && (override || !params.containsKey("_sn"))) {
            params.putString("_sn", screen);
        } else if (screen == null && override) {
            params.remove("_sn");
        }
    }
}
