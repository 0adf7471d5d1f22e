// Stand-in for media3-ui's TrackSelectionView state (androidx.media3.ui.TrackSelectionView keeps it in
// private fields; its row click listener is merged into app.background.ClickHandler kind 4): the
// "default" and "disable" rows, the chosen overrides, and the view's selection rules.
package tracks;

import android.widget.CheckedTextView;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TrackSelectionState {
    public CheckedTextView defaultView;
    public CheckedTextView disableView;
    public final HashMap<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();
    public final List<Tracks.Group> trackGroups = new ArrayList<>();
    public boolean isDisabled;
    public boolean allowAdaptiveSelections;
    public boolean allowMultipleOverrides;

    /** Shows the checked state of each row for the current overrides. */
    public abstract void updateViewStates();
}
