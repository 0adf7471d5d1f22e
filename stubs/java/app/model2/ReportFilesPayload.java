// Stand-in for Firebase Crashlytics' report files payload model (internal, minified and renamed
// here; Crashlytics is not on the class path). Only named as a type by ReprintCardLoader.build.
package app.model2;

public final class ReportFilesPayload {
}
