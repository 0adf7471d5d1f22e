// Stand-in for Firebase Crashlytics' SettingsJsonParser (R8-minified as A7.g_2 in the app):
// currentTimeProvider is the time provider handed to the settings JSON transforms.
package A7;

public class SettingsJsonParser {
    public Object currentTimeProvider;
}
