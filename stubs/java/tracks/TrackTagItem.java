// Stand-in for media3-ui's TrackSelectionView.TrackInfo (private in androidx.media3.ui): the tag of a
// track row, naming its group and its index in the group.
package tracks;

import androidx.media3.common.Tracks;

public class TrackTagItem {
    public final Tracks.Group group;
    public final int trackIndex;

    public TrackTagItem(Tracks.Group group, int trackIndex) {
        this.group = group;
        this.trackIndex = trackIndex;
    }
}
