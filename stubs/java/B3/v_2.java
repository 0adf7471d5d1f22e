// Stand-in for an R8-outlined StringBuilder helper (minified B3.v_2; in no served release):
// p appends four strings, j appends two and returns the whole text.
package B3;

public final class v_2 {
    private v_2() {
    }

    public static void p(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static String j(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
