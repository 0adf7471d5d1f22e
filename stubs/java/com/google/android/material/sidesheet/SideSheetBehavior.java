// Stand-in for material's SideSheetBehavior (com.google.android.material:material 1.8 and later).
// The build stays on material 1.4.0, the newest that Debian's aapt links, and that release has no
// side sheets. Only the sheet geometry that the app reads (pushnotification/PushNotificationHelper),
// measured in onLayoutChild as the real behaviour does.
package com.google.android.material.sidesheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Unlike material's SideSheetBehavior, which has sheet states, dragging, callbacks and offsets the
 * sheet in onLayoutChild, this stub only lets the parent lay the child out where it falls and
 * records the widths, the margin and the parent edge that the getters return.
 */
public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private int parentWidth;
    private int childWidth;
    private int innerMargin;
    private int parentInnerEdge;

    public SideSheetBehavior() {
    }

    public SideSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        parentWidth = parent.getWidth();
        childWidth = child.getWidth();
        boolean left = isLeftSheet(child);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            innerMargin = left ? margins.leftMargin : margins.rightMargin;
        } else {
            innerMargin = 0;
        }
        parentInnerEdge = left ? parent.getLeft() : parent.getRight();
        return true;
    }

    private static boolean isLeftSheet(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            return false;
        }
        int gravity = Gravity.getAbsoluteGravity(((CoordinatorLayout.LayoutParams) params).gravity,
                ViewCompat.getLayoutDirection(child));
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    public int getChildWidth() {
        return childWidth;
    }

    public int getInnerMargin() {
        return innerMargin;
    }

    public int getParentInnerEdge() {
        return parentInnerEdge;
    }
}
