package app.media;

/**
 * Shared string-building helpers.
 */
public final class TextBuilder {

    private TextBuilder() {}

    /** A builder holding first followed by second. */
    public static StringBuilder builderOf(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }

    /** Same as builderOf. */
    public static StringBuilder startBuilder(String first, String second) {
        return builderOf(first, second);
    }
}
