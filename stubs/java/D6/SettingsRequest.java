// Stand-in for Firebase Crashlytics' SettingsRequest (R8-minified as D6.a_2 in the app): instanceId
// is the app's instance identifier that the cached settings were stored under.
package D6;

public final class SettingsRequest {
    public final String instanceId;

    public SettingsRequest(String instanceIdentifier) {
        this.instanceId = instanceIdentifier;
    }
}
