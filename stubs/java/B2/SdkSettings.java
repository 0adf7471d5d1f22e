// Stand-in for the Alipay SDK's dynamic settings (its minified class): whether reporting is on.
// With no Alipay server to fetch them from, it stays off.
package B2;

public final class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();

    public boolean enabled;

    public static SdkSettings get() {
        return INSTANCE;
    }
}
