// Stand-in for appcompat ListPopupWindow's ResizePopupRunnable as R8 left it (p.z0_2): lets the
// popup grow to the full height it may take while the list is being scrolled.
package p;

import android.view.ViewGroup;

public class z0_2 implements Runnable {
    public final A0_2 popup;

    public z0_2(A0_2 popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (popup.z.isShowing() && popup.z.getContentView() != null) {
            popup.z.update(popup.z.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
