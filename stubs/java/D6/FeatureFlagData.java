// Stand-in for Firebase Crashlytics' FeatureFlagData (R8-minified as D6.c_2 in the app).
package D6;

public class FeatureFlagData {
    public final int flags;
    public final boolean collectReports;

    public FeatureFlagData(int flags, boolean collectReports) {
        this.flags = flags;
        this.collectReports = collectReports;
    }
}
