// Stand-in for Firebase Crashlytics' CurrentTimeProvider (R8-minified as r6.g_2 in the app).
package r6;

public interface CurrentTimeProvider {
}
