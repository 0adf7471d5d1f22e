// Stand-in for emoji2's TypefaceEmojiRasterizer (R8-minified as k0.u_2; the served emoji2 1.0.0
// has no such class): one emoji's metadata.
package k0;

public class TypefaceEmojiRasterizer {
    /** Flags; bit 4 means the emoji is not to be replaced by a span. */
    public int flags;
    /** Code point of the emoji. */
    public final int codepoint;

    public TypefaceEmojiRasterizer(int codepoint, int flags) {
        this.codepoint = codepoint;
        this.flags = flags;
    }
}
