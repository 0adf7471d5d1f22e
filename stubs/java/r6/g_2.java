// Stand-in for Firebase Crashlytics' CurrentTimeProvider (minified as r6.g_2).
package r6;

public interface g_2 {
}
