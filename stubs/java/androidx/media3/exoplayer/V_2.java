// Stand-in for media3's PlaybackInfo (package-private in media3, minified as V_2): the timeline
// (a), the playing period (b), its requested content position (d) and the position (s), in us.
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public class V_2 {
    public final Timeline a;
    public final MediaSource.MediaPeriodId b;
    public final long d;
    public final long s;

    public V_2(Timeline timeline, MediaSource.MediaPeriodId periodId, long requestedContentPositionUs, long positionUs) {
        this.a = timeline;
        this.b = periodId;
        this.d = requestedContentPositionUs;
        this.s = positionUs;
    }
}
