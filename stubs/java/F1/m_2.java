// Stand-in for a settings row of media3-ui's PlayerControlView (R8-minified as F1.m_2), private
// in the served library: its position and the control view it belongs to.
package F1;

public class m_2 {
    public final s x;
    private final int position;

    public m_2(s controlView, int position) {
        this.x = controlView;
        this.position = position;
    }

    /** The row's position in the settings list. */
    public int b() {
        return position;
    }
}
