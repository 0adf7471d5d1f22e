// Stand-in for Firebase Crashlytics' AppSettingsData (minified as D6.b_2).
package D6;

public class b_2 {
    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final String e;
    public final boolean f;
    public final int g;
    public final int h;

    public b_2(String status, String url, String reportsUrl, String ndkReportsUrl, String bundleId,
               boolean updateRequired, int reportUploadVariant, int nativeReportUploadVariant) {
        this.a = status;
        this.b = url;
        this.c = reportsUrl;
        this.d = ndkReportsUrl;
        this.e = bundleId;
        this.f = updateRequired;
        this.g = reportUploadVariant;
        this.h = nativeReportUploadVariant;
    }
}
