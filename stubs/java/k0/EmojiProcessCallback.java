// Stand-in for emoji2's package-private EmojiProcessor.EmojiProcessCallback (R8-minified as
// k0.n_2; not in the served emoji2 1.0.0): called for each emoji found in a text.
package k0;

public interface EmojiProcessCallback {
    /** Handles the emoji found at [start, end); false stops the scan. */
    boolean handleEmoji(CharSequence text, int start, int end, TypefaceEmojiRasterizer emoji);

    /** The result of the scan. */
    Object getResult();
}
