// Stand-in for androidx DrawerLayout's non-public members that the app calls through R8 names
// (f = findDrawerWithGravity, i = getDrawerLockMode, c = closeDrawer, r = children-cancelled flag),
// handed on to DrawerLayout's public API.
package drawer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    public boolean r;

    public DrawerLayout(Context context) {
        super(context);
    }

    /** The drawer child at the given absolute edge gravity, or null. */
    public View f(int gravity) {
        int absGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == absGravity) {
                return child;
            }
        }
        return null;
    }

    public int i(View drawer) {
        return getDrawerLockMode(drawer);
    }

    public void c(View drawer, boolean animate) {
        closeDrawer(drawer, animate);
    }
}
