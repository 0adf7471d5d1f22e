// Stand-in for Firebase Crashlytics' Settings (R8-minified as D6.e_2 in the app): app data, session
// data, feature flags and the time the settings expire (epoch millis).
package D6;

public class Settings {
    public final AppSettingsData appData;
    public final SessionData sessionData;
    public final FeatureFlagData featureFlagData;
    public final long expiresAtMillis;

    public Settings(long expiresAtMillis, AppSettingsData appData, SessionData sessionData, FeatureFlagData featureFlagData) {
        this.expiresAtMillis = expiresAtMillis;
        this.appData = appData;
        this.sessionData = sessionData;
        this.featureFlagData = featureFlagData;
    }
}
