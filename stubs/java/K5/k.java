// Stand-in for material's package-private FloatingActionButtonImpl rotation tracking (minified K5.k):
// only the members PreDrawDispatcher calls: the button view, its last seen rotation and the update.
package K5;

import android.os.Build;
import android.view.View;

public class k {
    /** The floating action button. */
    public final View s;
    /** The rotation last applied. */
    public float o;

    public k(View view) {
        this.s = view;
        this.o = view.getRotation();
    }

    /** Follows the view's rotation: on API 19 a rotated button draws through a hardware layer. */
    public void p() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            boolean square = o % 90.0f == 0.0f;
            s.setLayerType(square ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
