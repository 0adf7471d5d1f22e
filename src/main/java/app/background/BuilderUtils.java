package app.background;

/**
 * Finishing steps of the SQL strings built by the background tasks.
 */
public final class BuilderUtils {

    private BuilderUtils() {}

    /** The builder's text followed by value and then suffix. */
    public static String finishWithInt(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** The builder's text followed by text and then suffix. */
    public static String finishWithText(StringBuilder builder, String text, String suffix) {
        builder.append(text);
        builder.append(suffix);
        return builder.toString();
    }

    /** first, second and third joined. */
    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }
}
