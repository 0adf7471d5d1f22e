// Stand-in for emoji2's package-private EmojiProcessor.EmojiProcessCallback (R8-minified as
// k0.n_2; emoji2 is not on the class path): called for each emoji found in a text.
package k0;

public interface n_2 {
    /** Handles the emoji found at [start, end); false stops the scan. */
    boolean a(CharSequence text, int start, int end, u_2 emoji);

    /** The result of the scan. */
    Object b();
}
