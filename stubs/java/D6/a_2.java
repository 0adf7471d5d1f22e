// Stand-in for Firebase Crashlytics' SettingsRequest (minified D6.a_2): f is the app's instance
// identifier that the cached settings were stored under.
package D6;

public final class a_2 {
    public final String f;

    public a_2(String instanceIdentifier) {
        this.f = instanceIdentifier;
    }
}
