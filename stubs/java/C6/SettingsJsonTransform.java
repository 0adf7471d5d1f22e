// Stand-in for Firebase Crashlytics' SettingsJsonTransform (R8-minified as C6.c_2 in the app): turns
// the settings JSON into settings.
package C6;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsJsonTransform {
    D6.Settings buildFromJson(r6.CurrentTimeProvider timeProvider, JSONObject json) throws JSONException;
}
