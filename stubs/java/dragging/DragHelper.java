// Stand-in for androidx ViewDragHelper's package-private members (customview; the app calls them
// through R8 names): the drag state, the edge size and a smooth slide of a child view.
package dragging;

import android.view.View;

public class DragHelper {
    public int dragState;
    public int edgeSize;

    public void setDragState(int state) {
        dragState = state;
    }

    /** Moves the view to the position at once (the stand-in does not animate). */
    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        child.offsetLeftAndRight(finalLeft - child.getLeft());
        child.offsetTopAndBottom(finalTop - child.getTop());
        return false;
    }
}
