// Stand-in for Firebase Crashlytics' Settings (minified as D6.e_2): app data (a), session data (b),
// feature flags (c) and the time the settings expire (d, epoch millis).
package D6;

public class e_2 {
    public final b_2 a;
    public final d_2 b;
    public final c_2 c;
    public final long d;

    public e_2(long expiresAtMillis, b_2 appData, d_2 sessionData, c_2 featureFlags) {
        this.d = expiresAtMillis;
        this.a = appData;
        this.b = sessionData;
        this.c = featureFlags;
    }
}
