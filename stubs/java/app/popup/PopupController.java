// Stand-in for appcompat's ListPopupWindow touch state (androidx.appcompat.widget.ListPopupWindow keeps
// its popup, list and resize runnable in private fields; its PopupTouchInterceptor is merged into
// app.holder.TouchDispatcher mode 1): the popup, the view that posts, and the runnable run after a
// held press.
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

public class PopupController {
    public final PopupWindow popup;
    public final View anchorView;
    public final Runnable dismissRunnable;

    public PopupController(PopupWindow popup, View anchorView, Runnable dismissRunnable) {
        this.popup = popup;
        this.anchorView = anchorView;
        this.dismissRunnable = dismissRunnable;
    }
}
