// Stand-in for Firebase Crashlytics' report session model (internal, minified and renamed here;
// Crashlytics is not on the class path). Only named as a type by ReprintCardLoader.build.
package app.model2;

public final class ReportSession {
}
