// Stand-in for media3's ExoPlayerImpl.MediaSourceHolderSnapshot (private in media3, minified as
// w_2): a playlist item and its current timeline.
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;

public class MediaSourceHolderSnapshot {
    public final Object uid;
    public Timeline timeline;

    public MediaSourceHolderSnapshot(Object uid, Timeline timeline) {
        this.uid = uid;
        this.timeline = timeline;
    }
}
