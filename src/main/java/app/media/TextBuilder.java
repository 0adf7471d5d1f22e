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

    /** A builder starting with text. */
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    /** Same as create. */
    public static StringBuilder newBuilder(String text) {
        return create(text);
    }

    /** Same as builderOf. */
    public static StringBuilder startBuilder(String first, String second) {
        return builderOf(first, second);
    }

    /** The position of an enum constant stored as an int, the stored values counting from 1. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** The stored values 1..count of an enum with count constants. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Whether two response codes are the same code. */
    public static boolean sameCode(int first, int second) {
        return first == second;
    }

    /** The hash of a response code, consistent with sameCode. */
    public static int codeHash(int code) {
        return code;
    }
}
