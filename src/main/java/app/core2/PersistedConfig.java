/*
 * Keeps the engine's settings between runs in a private preferences file. Each setting is an inner
 * object bound to one key that reads the outer prefs with a fallback and writes through an edit
 * applied in the background.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;

/** The measurement engine's settings kept between runs, in its own preferences file. */
public final class PersistedConfig {
    public final SharedPreferences prefs;
    public final LongSetting lastReferrerTimestamp;
    public final StringSetting appInstanceId;
    public final BooleanSetting collectionEnabled;
    public final StringSetting consentState;

    public PersistedConfig(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
        this.lastReferrerTimestamp = new LongSetting("last_referrer_timestamp", 0L);
        this.appInstanceId = new StringSetting("app_instance_id");
        this.collectionEnabled = new BooleanSetting("measurement_enabled", true);
        this.consentState = new StringSetting("consent_settings");
    }

    /** The stored consent. */
    public ConsentSettings getConsent() {
        // Hands the raw stored text, null when the key was never written, to
        // ConsentSettings.parse.
        return ConsentSettings.parse(consentState.get());
    }

    public final class LongSetting {
        private final String key;
        private final long fallback;

        LongSetting(String key, long fallback) {
            this.key = key;
            this.fallback = fallback;
        }

        public long get() {
            // Returns fallback when the key is absent; SharedPreferences throws ClassCastException
            // if the key holds another type.
            return prefs.getLong(key, fallback);
        }

        public void set(long value) {
            // apply updates the in-memory values at once, so a following get sees the value, and
            // writes the file later without reporting errors.
            prefs.edit().putLong(key, value).apply();
        }
    }

    public final class StringSetting {
        private final String key;

        StringSetting(String key) {
            this.key = key;
        }

        public String get() {
            return prefs.getString(key, null);
        }

        public void set(String value) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public final class BooleanSetting {
        private final String key;
        private final boolean fallback;

        BooleanSetting(String key, boolean fallback) {
            this.key = key;
            this.fallback = fallback;
        }

        public boolean get() {
            // For collectionEnabled the fallback is true, so collection counts as on until false
            // is stored.
            return prefs.getBoolean(key, fallback);
        }

        public void set(boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
