// Stand-in for an R8-outlined string helper of Firebase Crashlytics (minified r6.v_2; in no served
// release): f(a, b) is a + b.
package r6;

public final class v_2 {
    private v_2() {
    }

    public static String f(String a, String b) {
        return a + b;
    }
}
