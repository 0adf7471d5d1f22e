// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.media3.exoplayer.LongPref;

import app.health.HealthMonitor;
import app.prefs.StringPref;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The engine's stored values, in com.google.android.gms.measurement.prefs once startup opens it. */
public class EnginePrefs extends BaseComponent implements StringPref.PrefsSource {
    /** A boolean under key. */
    public final class BooleanPref {
        private final String key;

        BooleanPref(String key) {
            this.key = key;
        }

        public void set(boolean value) {
            getPrefs().edit().putBoolean(key, value).apply();
        }
    }

    /** A bundle of plain values under key, kept as JSON. */
    public final class BundlePref {
        private final String key;

        BundlePref(String key) {
            this.key = key;
        }

        public Bundle read() {
            Bundle bundle = new Bundle();
            String text = getPrefs().getString(key, null);
            if (text == null) {
                return bundle;
            }
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // Every value is read back as a String through optString, unlike the
                    // measurement library, which stores a type tag with each value and reads longs
                    // and doubles back as those types.
                    bundle.putString(name, json.optString(name));
                }
            } catch (JSONException e) {
                logger().error.log("Error loading bundle from SharedPreferences. Values will be lost");
            }
            return bundle;
        }
    }

    public boolean initialized;
    public SharedPreferences sharedPrefs;
    public boolean hasBeenOpened;
    public HealthMonitor healthMonitor;
    public final LongPref installTime = new LongPref();
    public final LongPref firstOpenTime = new LongPref();
    public final StringPref instanceId = new StringPref(this, "app_instance_id");
    public final StringPref rollouts = new StringPref(this, "stored_tcf_param");
    public final StringPref sessionData = new StringPref(this, "session_data");
    public final BooleanPref collectionSetting = new BooleanPref("measurement_enabled_from_api");
    public final BundlePref savedBundle = new BundlePref("default_event_parameters");

    public EnginePrefs(AppContext context) {
        super(context);
    }

    @Override
    public SharedPreferences getPrefs() {
        return sharedPrefs;
    }

    public ConsentSettings getConsent() {
        return ConsentSettings.parse(getPrefs().getString("consent_settings", "G1"));
    }

    public void setDeferred(boolean deferred) {
        getPrefs().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }
}
