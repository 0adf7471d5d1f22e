package com.google.android.gms.internal.measurement;

import java.util.List;

/**
 * The app's small shared helpers that R8 outlined into one class: string concatenations
 * (j, k, m), the n-th element from the end of a list (i), the error thrown when a listener list
 * holds an element of a removed listener type (g), and the name of a barcode format (A).
 */
public final class z1_2 {

    /** The names of the barcode formats, by their number (1 = the first format; 0 = none). */
    private static final String[] BARCODE_FORMATS = {
            "null", "AZTEC", "CODABAR", "CODE_39", "CODE_93", "CODE_128", "DATA_MATRIX", "EAN_8",
            "EAN_13", "ITF", "MAXICODE", "PDF_417", "QR_CODE", "RSS_14", "RSS_EXPANDED", "UPC_A",
            "UPC_E", "UPC_EAN_EXTENSION"};

    private z1_2() {
    }

    /** prefix followed by value, e.g. j(5, "AppAlbumID = ") is "AppAlbumID = 5". */
    public static String j(Object value, String prefix) {
        return prefix + value;
    }

    /** prefix, value, then suffix. */
    public static String k(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** text followed by the character c. */
    public static String m(String text, char c) {
        return text + c;
    }

    /** The element fromEnd places from the end of the list (1 = the last one). */
    public static <T> T i(List<T> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    /** The error for a listener list whose element at index is not of the expected listener type. */
    public static ClassCastException g(List<?> listeners, int index) {
        Object listener = listeners.get(index);
        return new ClassCastException(listener == null ? "null listener" : listener.getClass().getName() + " is not a listener");
    }

    /** The name of a barcode format, given its number (see BARCODE_FORMATS). */
    public static String A(int format) {
        return format >= 0 && format < BARCODE_FORMATS.length ? BARCODE_FORMATS[format] : String.valueOf(format);
    }
}
