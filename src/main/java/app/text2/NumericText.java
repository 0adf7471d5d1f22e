package app.text2;

import kotlin.text.StringsKt;

public abstract class NumericText {
    /**
     * Entries are 10^0 through 10^9; 10^9 is the largest power of ten an int can hold.
     */
    public static final int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
    public static final boolean isDigit(char c) {
        // ':' follows '9' in ASCII, so this accepts exactly '0' to '9'.
        return '0' <= c && c < ':';
    }
    // For a signed value whose leading digits are zeros, cuts the zero padding so that
    // only ten characters remain between the sign and the first '-'.
    public static final String normalizeNumber(int precision, String text) {
        int pIndex;
        if (text.length() < precision + 12) {
            return text;
        }
        if (!StringsKt.contains("+-", text.charAt(0), false)) {
            return text;
        }
        int expOffset = StringsKt.indexOf(text, '-', 1, false);
        if (expOffset < 12) {
            return text;
        }
        pIndex = 0;
        // pIndex ends as the count of '0' characters directly after the sign.
        while (text.charAt(pIndex + 1) == '0') {
            pIndex++;
        }
        if (expOffset - pIndex >= 12) {
            return text;
        }
        return StringsKt.removeRange(
                text,
                1,
                expOffset -10
        ).toString();
    }
}
