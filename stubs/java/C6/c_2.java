// Stand-in for Firebase Crashlytics' SettingsJsonTransform (minified as C6.c_2): turns the
// settings JSON into settings.
package C6;

import org.json.JSONException;
import org.json.JSONObject;

public interface c_2 {
    D6.Settings h(r6.g_2 timeProvider, JSONObject json) throws JSONException;
}
