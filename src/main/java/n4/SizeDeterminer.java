/*
 * Computes one target dimension for an ImageView. getTargetDimen prefers the layout-param size
 * minus padding, then the view's own size minus padding. For a laid-out wrap-content view it falls
 * back to the display's longer side; otherwise it returns 0.
 */
package n4;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.coordinator.PreDrawDispatcher;

import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;

public final class SizeDeterminer {
    public static Integer maxDisplayLength;
    public final ArrayList callbacks = new ArrayList<>();
    public PreDrawDispatcher layoutListener;
    public final ImageView view;

    public SizeDeterminer(ImageView imageView) {
        this.view = imageView;
    }

    public final int getTargetDimen(int viewSize, int paramSize, int padding) {
        // Example: paramSize 300 with padding 20 gives 280. A paramSize of -2 (wrap content) makes
        // fromParams negative, so the view size is tried next.
        int fromParams = paramSize - padding;
        if (fromParams > 0) {
            return fromParams;
        }
        int fromView = viewSize - padding;
        if (fromView > 0) {
            return fromView;
        }
        View view = this.view;
        // A wrap-content view that is laid out falls back to the largest display dimension.
        if (!view.isLayoutRequested() && paramSize == -2) {
            Context context = view.getContext();
            // Computed once per process and cached in the static maxDisplayLength; the max of width
            // and height ignores orientation.
            if (maxDisplayLength == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                Preconditions.checkNotNull(windowManager, "Argument must not be null");
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                maxDisplayLength = Math.max(point.x, point.y);
            }
            return maxDisplayLength;
        }
        // 0 means no usable size yet: either layout is still pending, or the params are neither
        // positive nor wrap-content.
        return 0;
    }
}
