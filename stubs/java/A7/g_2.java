// Stand-in for Firebase Crashlytics' settings parser holder (minified as A7.g_2): b is the time
// provider handed to the settings JSON transforms.
package A7;

public class g_2 {
    public Object b;
}
