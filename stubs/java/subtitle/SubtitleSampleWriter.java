// Stand-in for media3's SubtitleExtractor internals (androidx.media3, private members no release
// offers): the samples read so far, the seek time, and the writer the samples go to.
package subtitle;

import androidx.media3.common.C;
import java.util.ArrayList;
import java.util.List;

public class SubtitleSampleWriter {
    /** Every sample parsed, in order. */
    public final List<CueSample> samples = new ArrayList<>();
    /** Samples before this time are kept but not written; C.TIME_UNSET for none. */
    public long seekTimeUs = C.TIME_UNSET;
    /** The samples written, in order. */
    public final List<CueSample> written = new ArrayList<>();

    public void writeSample(CueSample sample) {
        written.add(sample);
    }
}
