// Stand-in for an R8-merged static helper (minified as A.h_2) of the unboxed int enums that
// Firebase Crashlytics and the network-type lookups use: e(n) lists the values 1..n of an enum of n
// constants, a(flag, behaviour) tests a cache-behaviour flag.
package A;

public final class h_2 {
    private h_2() {
    }

    /** The unboxed values 1..count of an enum with count constants, in declaration order. */
    public static int[] e(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Whether two unboxed enum values are the same constant. */
    public static boolean a(int first, int second) {
        return first == second;
    }
}
