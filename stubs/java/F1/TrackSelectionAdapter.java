// Stand-in for a track-selection adapter of media3-ui's PlayerControlView (R8-minified as
// F1.g_2), private in the served library: it knows the control view it belongs to.
package F1;

public class TrackSelectionAdapter {
    public final PlayerControlView controlView;

    public TrackSelectionAdapter(PlayerControlView controlView) {
        this.controlView = controlView;
    }
}
