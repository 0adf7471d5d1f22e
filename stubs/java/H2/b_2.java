// Stand-in for the Alipay SDK's LocalWebPayManager state (R8-minified as H2.b_2; the SDK is not
// served): whether an update is running, its biz context, and the package's target and unzip
// directories.
package H2;

public class b_2 {
    /** True while a package update is in progress. */
    public boolean a;
    /** The biz context (Q2.b_2) errors are reported to. */
    public Object b;
    /** Directory the unpacked package ends up in. */
    public Object d;
    /** Directory the package is downloaded and unpacked into. */
    public Object f;

    public b_2(Object bizContext, String targetDir, String workDir) {
        this.b = bizContext;
        this.d = targetDir;
        this.f = workDir;
    }
}
