/*
 * Joins two strings by plain concatenation; a null part appears as "null".
 */
package app.text;

/**
 * Shared string helpers.
 */
public final class StringHelper {

    private StringHelper() {}

    public static String concat(String first, String second) {
        return first + second;
    }
}
