// Stand-in for appcompat's ListPopupWindow as R8 left it (p.A0_2): the popup, the handler and the
// resize task that its list's scroll listener re-runs when touch scrolling starts. In the served
// appcompat these are private fields, so the app's merged scroll listener reaches them here.
package p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

public class ListPopupWindow {
    /** The popup window that shows the list. */
    public final PopupWindow popup;
    /** The handler the resize task is posted to. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Makes the popup take the whole height it may while the user scrolls the list. */
    public final ResizePopupRunnable resizePopupRunnable;

    public ListPopupWindow(Context context) {
        popup = new PopupWindow(context);
        resizePopupRunnable = new ResizePopupRunnable(this);
    }
}
