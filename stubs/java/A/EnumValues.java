// Stand-in for an R8-merged static helper (minified as A.h_2 in the app) of the unboxed int enums
// that Firebase Crashlytics and the network-type lookups use: values(n) lists the values 1..n of an
// enum of n constants, same(flag, behaviour) tests a cache-behaviour flag.
package A;

public final class EnumValues {
    private EnumValues() {
    }

    /** The unboxed values 1..count of an enum with count constants, in declaration order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Whether two unboxed enum values are the same constant. */
    public static boolean same(int first, int second) {
        return first == second;
    }
}
