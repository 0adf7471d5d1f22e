// Stand-in for emoji2's TypefaceEmojiRasterizer (R8-minified as k0.u_2; emoji2 is not on the class
// path): one emoji's metadata.
package k0;

public class u_2 {
    /** Flags; bit 4 means the emoji is not to be replaced by a span. */
    public int c;
    /** Code point of the emoji. */
    public final int codepoint;

    public u_2(int codepoint, int flags) {
        this.codepoint = codepoint;
        this.c = flags;
    }
}
