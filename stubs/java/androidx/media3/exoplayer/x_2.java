// Stand-in for the playback-info state of media3's ExoPlayerImpl (package-private in media3,
// minified as x_2), as app.task2.TaskRunnable kind 20 applies an update from the playback thread:
// V updates not yet acknowledged, W/X the pending discontinuity reason and flag, r0 the current
// playback info, s0/t0 the masked window index and position, p the playlist items, o a scratch
// period.
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;

import java.util.ArrayList;

public class x_2 {
    public int V;
    public int W;
    public boolean X;
    public V_2 r0;
    public int s0 = -1;
    public long t0;
    public final ArrayList<Object> p = new ArrayList<>();
    public final Timeline.Period o = new Timeline.Period();
    private int windowIndex;

    public x_2(V_2 playbackInfo) {
        this.r0 = playbackInfo;
    }

    /** The current window index. */
    public int J() {
        return windowIndex;
    }

    /** Takes the new playback info. */
    public void H0(V_2 playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
                   int discontinuityReason, long discontinuityPositionUs, int oldMaskingWindowIndex,
                   boolean repeatCurrentMediaItem) {
        this.r0 = playbackInfo;
        if (!playbackInfo.a.isEmpty() && playbackInfo.b != null) {
            int periodIndex = playbackInfo.a.getIndexOfPeriod(playbackInfo.b.periodUid);
            if (periodIndex != -1) {
                windowIndex = playbackInfo.a.getPeriod(periodIndex, o).windowIndex;
            }
        }
    }
}
