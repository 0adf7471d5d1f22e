/*
 * Sizes the sticker panel to the screen height left below the coordinator layout, with a minimum
 * of 350dp, on each global layout pass where that height has changed. After setting a size it
 * removes itself from the coordinator layout's observer, so it must have been registered there.
 */
package app.groupmessage;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;


public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MessagingFragment fragment;
    public final View rootView;

    public KeyboardLayoutListener(MessagingFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public final void onGlobalLayout() {
        View view = rootView;
        Resources res = view.getResources();

        int statusBarHeight = 0;
        // The status bar height comes from the system dimen resource and stays 0 when that
        // resource is not found.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");

        if (id > 0) {
            statusBarHeight = view.getResources().getDimensionPixelSize(id);
        }

        // Available height is the full display height minus the status bar.
        int availableHeight = Resources.getSystem().getDisplayMetrics().heightPixels - statusBarHeight;

        // When the layout bottom already equals the available height, nothing changes and the
        // listener stays registered.
        if (fragment.coordinatorLayout.getBottom() != availableHeight) {
            fragment.coordinatorLayout.getBottom();

            // the panel is at least 350dp high, or as high as the space below the layout
            Resources resources = fragment.getResources();
            // Converts 350dp to pixels, rounded to the nearest pixel; at density 2.0 that is
            // 700.5, which becomes 700.
            int dp = (int) (350.0f * resources.getDisplayMetrics().density + 0.5f);
            int diff = availableHeight - fragment.coordinatorLayout.getBottom();

            // The larger of the gap and the minimum wins. For example, with 1800 available and a
            // bottom of 900, the gap of 900 is used; with a bottom of 1400, the gap is only 400,
            // so 700 is used.
            if (diff > dp) {
                fragment.pendingCount = diff;
            } else {
                fragment.pendingCount = dp;
            }


            fragment.stickerPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fragment.pendingCount));
        
            if (fragment.pendingCount > 0) {
                ViewTreeObserver observer = fragment.coordinatorLayout.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
            }
        }
    }
}
