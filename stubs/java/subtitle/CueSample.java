// Stand-in for media3's SubtitleExtractor.Sample (androidx.media3, a private class no release
// offers): one encoded cue set and the time it starts at.
package subtitle;

public final class CueSample {
    public final long timeUs;
    public final byte[] data;

    public CueSample(long timeUs, byte[] data) {
        this.timeUs = timeUs;
        this.data = data;
    }
}
