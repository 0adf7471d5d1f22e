// Stand-in for a media3 internal cue listener (androidx.media3, not public in any release): takes
// one parsed cue set with its timing.
package track;

import androidx.media3.extractor.text.CuesWithTiming;

public interface CueConsumer {
    void onCues(CuesWithTiming cues);
}
