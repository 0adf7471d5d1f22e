// Stand-in for media3's PlaybackInfo (package-private in media3, minified as V_2; named apart from
// the served PlaybackInfo of this package): the timeline, the playing period, the position a
// discontinuity starts at and the position, in us.
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public class ExoPlaybackInfo {
    public final Timeline timeline;
    public final MediaSource.MediaPeriodId periodId;
    public final long discontinuityStartPositionUs;
    public final long positionUs;

    public ExoPlaybackInfo(Timeline timeline, MediaSource.MediaPeriodId periodId, long discontinuityStartPositionUs, long positionUs) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.discontinuityStartPositionUs = discontinuityStartPositionUs;
        this.positionUs = positionUs;
    }
}
