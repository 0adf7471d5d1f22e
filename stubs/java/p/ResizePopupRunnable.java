// Stand-in for appcompat ListPopupWindow's ResizePopupRunnable as R8 left it (p.z0_2): lets the
// popup grow to the full height it may take while the list is being scrolled.
package p;

import android.view.ViewGroup;

public class ResizePopupRunnable implements Runnable {
    public final ListPopupWindow popup;

    public ResizePopupRunnable(ListPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (popup.popup.isShowing() && popup.popup.getContentView() != null) {
            popup.popup.update(popup.popup.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
