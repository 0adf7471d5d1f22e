// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.prefs;

import android.content.SharedPreferences;

/** A string kept under key in the engine's preferences. */
public class StringPref {
    /** Whatever holds the engine's preferences once they are opened. */
    public interface PrefsSource {
        SharedPreferences getPrefs();
    }

    private final PrefsSource source;
    private final String key;

    public StringPref(PrefsSource source, String key) {
        this.source = source;
        this.key = key;
    }

    public String get() {
        return source.getPrefs().getString(key, null);
    }

    public void set(String value) {
        source.getPrefs().edit().putString(key, value).apply();
    }
}
