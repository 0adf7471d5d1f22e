// Stand-in for Firebase Crashlytics' session report model (its internal CrashlyticsReport value
// class, minified and renamed here; Crashlytics is not on the class path). Holds the values that
// ReprintCardLoader.build checks and passes, nothing more.
package app.model2;

public final class SessionReport {
    public final String sdkVersion;
    public final String gmpAppId;
    public final int platform;
    public final String installationUuid;
    public final String buildVersion;
    public final String displayVersion;
    public final ReportSession session;
    public final ReportFilesPayload ndkPayload;

    public SessionReport(String sdkVersion, String gmpAppId, int platform, String installationUuid, String buildVersion,
            String displayVersion, ReportSession session, ReportFilesPayload ndkPayload) {
        this.sdkVersion = sdkVersion;
        this.gmpAppId = gmpAppId;
        this.platform = platform;
        this.installationUuid = installationUuid;
        this.buildVersion = buildVersion;
        this.displayVersion = displayVersion;
        this.session = session;
        this.ndkPayload = ndkPayload;
    }
}
