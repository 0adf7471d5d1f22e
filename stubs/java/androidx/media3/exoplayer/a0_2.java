// Stand-in for media3's PlaylistTimeline (package-private in media3, minified as a0_2): a timeline
// made of the timelines of the playlist's items (h).
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;

public abstract class a0_2 extends Timeline {
    public Timeline[] h = new Timeline[0];
}
