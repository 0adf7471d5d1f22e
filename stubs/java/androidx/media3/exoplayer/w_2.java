// Stand-in for media3's ExoPlayerImpl.MediaSourceHolderSnapshot (private in media3, minified as
// w_2): a playlist item and its current timeline (b).
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;

public class w_2 {
    public final Object a;
    public Timeline b;

    public w_2(Object uid, Timeline timeline) {
        this.a = uid;
        this.b = timeline;
    }
}
