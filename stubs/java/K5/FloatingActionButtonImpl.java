// Stand-in for material's package-private FloatingActionButtonImpl rotation tracking (minified K5.k):
// only the members PreDrawDispatcher calls: the button view, its last seen rotation and the update.
package K5;

import android.os.Build;
import android.view.View;

public class FloatingActionButtonImpl {
    /** The floating action button. */
    public final View view;
    /** The rotation last applied. */
    public float rotation;

    public FloatingActionButtonImpl(View view) {
        this.view = view;
        this.rotation = view.getRotation();
    }

    /** Follows the view's rotation: on API 19 a rotated button draws through a hardware layer. */
    public void updateFromViewRotation() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            boolean square = rotation % 90.0f == 0.0f;
            view.setLayerType(square ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
