// Stand-in for emoji2's TypefaceEmojiSpan (R8-minified as k0.v_2; the served emoji2 1.0.0's
// span takes its own EmojiMetadata): marks a range of text as one emoji. With no emoji font here it draws nothing itself.
package k0;

public class TypefaceEmojiSpan {
    public final TypefaceEmojiRasterizer emoji;

    public TypefaceEmojiSpan(TypefaceEmojiRasterizer emoji) {
        this.emoji = emoji;
    }
}
