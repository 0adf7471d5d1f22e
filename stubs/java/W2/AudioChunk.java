// Stand-in for a media3 audio buffer of the minified package W2: the bytes of one chunk.
package W2;

public class AudioChunk {
    public final byte[] data;

    public AudioChunk(byte[] data) {
        this.data = data;
    }
}
