package app.util;

/**
 * Shared string helpers: joining a text with what follows it.
 */
public final class StringUtils {

    private StringUtils() {}

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** text followed by a separator such as "," (the next item is appended after it). */
    public static String appendSeparator(String text, String separator) {
        return text + separator;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    public static String withSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** A builder holding prefix, value and suffix, to which the caller appends more. */
    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }
}
