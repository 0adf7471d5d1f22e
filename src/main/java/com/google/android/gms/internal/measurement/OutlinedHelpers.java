package com.google.android.gms.internal.measurement;

import java.util.List;

/**
 * The app's small shared helpers that R8 outlined into one class (R8-minified as z1_2 in the app):
 * string concatenations (prefixed, surrounded, withChar), the n-th element from the end of a list
 * (fromEnd), the error thrown when a listener list holds an element of a removed listener type
 * (notAListener), and the name of a barcode format (barcodeFormatName).
 */
public final class OutlinedHelpers {

    /** The names of the barcode formats, by their number (1 = the first format; 0 = none). */
    private static final String[] BARCODE_FORMATS = {
            "null", "AZTEC", "CODABAR", "CODE_39", "CODE_93", "CODE_128", "DATA_MATRIX", "EAN_8",
            "EAN_13", "ITF", "MAXICODE", "PDF_417", "QR_CODE", "RSS_14", "RSS_EXPANDED", "UPC_A",
            "UPC_E", "UPC_EAN_EXTENSION"};

    private OutlinedHelpers() {
    }

    /** prefix followed by value, e.g. prefixed(5, "AppAlbumID = ") is "AppAlbumID = 5". */
    public static String prefixed(Object value, String prefix) {
        return prefix + value;
    }

    /** prefix, value, then suffix. */
    public static String surrounded(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** text followed by the character c. */
    public static String withChar(String text, char c) {
        return text + c;
    }

    /** The element fromEnd places from the end of the list (1 = the last one). */
    public static <T> T fromEnd(List<T> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    /** The error for a listener list whose element at index is not of the expected listener type. */
    public static ClassCastException notAListener(List<?> listeners, int index) {
        Object listener = listeners.get(index);
        return new ClassCastException(listener == null ? "null listener" : listener.getClass().getName() + " is not a listener");
    }

    /** The name of a barcode format, given its number (see BARCODE_FORMATS). */
    public static String barcodeFormatName(int format) {
        return format >= 0 && format < BARCODE_FORMATS.length ? BARCODE_FORMATS[format] : String.valueOf(format);
    }
}
