// Stand-in for Firebase Crashlytics' FeatureFlagData (minified as D6.c_2).
package D6;

public class c_2 {
    public final int a;
    public final boolean b;

    public c_2(int flags, boolean collectReports) {
        this.a = flags;
        this.b = collectReports;
    }
}
