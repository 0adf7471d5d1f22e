// Stand-in for the playback-info state of media3's ExoPlayerImpl (package-private in media3,
// minified as x_2; named apart from the served ExoPlayerImpl of this package), as
// app.task2.TaskRunnable kind 20 applies an update from the playback thread: the updates not yet
// acknowledged, the pending discontinuity reason and flag, the current playback info, the masked
// window index and position, the playlist items and a scratch period.
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;

import java.util.ArrayList;

public class ExoPlayerImplCore {
    public int pendingOperationAcks;
    public int pendingDiscontinuityReason;
    public boolean pendingDiscontinuity;
    public ExoPlaybackInfo playbackInfo;
    public int maskingWindowIndex = -1;
    public long maskingWindowPositionMs;
    public final ArrayList<Object> mediaSourceHolderSnapshots = new ArrayList<>();
    public final Timeline.Period period = new Timeline.Period();
    private int windowIndex;

    public ExoPlayerImplCore(ExoPlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    /** The current window index. */
    public int getCurrentMediaItemIndex() {
        return windowIndex;
    }

    /** Takes the new playback info. */
    public void updatePlaybackInfo(ExoPlaybackInfo playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
                   int discontinuityReason, long discontinuityPositionUs, int oldMaskingWindowIndex,
                   boolean repeatCurrentMediaItem) {
        this.playbackInfo = playbackInfo;
        if (!playbackInfo.timeline.isEmpty() && playbackInfo.periodId != null) {
            int periodIndex = playbackInfo.timeline.getIndexOfPeriod(playbackInfo.periodId.periodUid);
            if (periodIndex != -1) {
                windowIndex = playbackInfo.timeline.getPeriod(periodIndex, period).windowIndex;
            }
        }
    }
}
