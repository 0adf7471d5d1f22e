// Stand-in for a settings row of media3-ui's PlayerControlView (R8-minified as F1.m_2), private
// in the served library: its position and the control view it belongs to.
package F1;

public class SettingViewHolder {
    public final PlayerControlView controlView;
    private final int position;

    public SettingViewHolder(PlayerControlView controlView, int position) {
        this.controlView = controlView;
        this.position = position;
    }

    /** The row's position in the settings list. */
    public int getBindingAdapterPosition() {
        return position;
    }
}
