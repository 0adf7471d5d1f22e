// Stand-in for media3's PlaylistTimeline (package-private in media3, minified as a0_2; named apart
// from the served PlaylistTimeline of this package): a timeline made of the timelines of the
// playlist's items.
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;

public abstract class ExoPlaylistTimeline extends Timeline {
    public Timeline[] timelines = new Timeline[0];
}
