// Stand-in for emoji2's TypefaceEmojiSpan (R8-minified as k0.v_2; emoji2 is not on the class
// path): marks a range of text as one emoji. With no emoji font here it draws nothing itself.
package k0;

public class v_2 {
    public final u_2 emoji;

    public v_2(u_2 emoji) {
        this.emoji = emoji;
    }
}
