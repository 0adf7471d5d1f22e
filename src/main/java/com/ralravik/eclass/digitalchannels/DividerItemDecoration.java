/*
 * Draws list dividers for a RecyclerView in one of two modes, chosen by which constructor is used.
 * Mode 0 takes the theme's list divider and draws it over the list under each visible row, inset
 * 10 dp from both edges. Mode 1 reserves room for the divider between items in getItemOffsets and
 * draws it in onDraw. The two mode-1 methods share state: onDraw relies on the orientation that
 * getItemOffsets last stored in spacing, so offsets must be computed before drawing.
 */
package com.ralravik.eclass.digitalchannels;


import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.groupmessage.MessageTitleViewHolder;



import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The mode-1 constructor leaves this null, so a caller must assign it before layout.
     */
    public Drawable divider;
    // Inset in pixels for mode 0, last seen layout orientation for mode 1.
    public int spacing;
    public final int mode;

    /**
     * Mode 1 gets no divider and no spacing here; spacing is filled in later by getItemOffsets.
     */
    public DividerItemDecoration() {
        mode = 1;
    }

    public DividerItemDecoration(FragmentActivity activity) {
        mode = 0;
        // Converts 10 dp to pixels, rounding half up: density 1.5 gives 15.5, stored as 15, and
        // density 2.75 gives 28.
        spacing = (int) (0 + 10 * activity.getResources().getDisplayMetrics().density + 0.5f);
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (mode) {
            case 1:
                // The position stays -1 when no view holder is found.
                int i = -1;
                super.getItemOffsets(outRect, view, parent, state);
                ViewHolder holder = parent.getChildViewHolder(view);
                if (holder != null) {
                    RecyclerView r = parent;
                    if (r != null) {
                        i = holder.getAbsoluteAdapterPosition();
                    }
                }
                // Every item except the one at adapter position 0 gets a leading gap, including an
                // item without a position (-1). The list therefore has gaps only between items,
                // not before the first.
                if (i != 0) {
                    // The layout manager must be a LinearLayoutManager. Its orientation, 0 for
                    // horizontal and 1 for vertical, is kept in spacing for onDraw to read.
                    spacing = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
                    if (spacing == 0) {
                        outRect.left = divider.getIntrinsicWidth();
                    } else if (spacing == 1) {
                        outRect.top = divider.getIntrinsicHeight();
                    }
                }
                break;
            default:
                super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        switch (mode) {
            case 1:
                // The branch follows the orientation stored by the last getItemOffsets call. If it
                // is still 0 from construction, the horizontal branch is drawn.
                if (spacing == 0) {
                    int top = parent.getPaddingTop();
                    int bottom = parent.getHeight() - parent.getPaddingBottom();
                    // Stopping one child early means no divider is drawn after the last visible
                    // child.
                    for (int i = 0; i < parent.getChildCount() - 1; i++) {
                        View child = parent.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        int left = child.getRight() + params.rightMargin;
                        int right = left + divider.getIntrinsicWidth();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                    }
                } else if (spacing == 1) {
                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();
                    for (int i = 0; i < parent.getChildCount() - 1; i++) {
                        View child = parent.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        int top = child.getBottom() + params.bottomMargin;
                        int bottom = top + divider.getIntrinsicHeight();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                    }
                }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent) {
        switch (mode) {
            case 0:
                int startBlank = spacing;
                int right = parent.getWidth() - spacing;
                // findViewHolderForAdapterPosition returns a holder only while position 0 is laid
                // out. Once the header scrolls away, drawing starts again from child 0.
                ViewHolder first = parent.findViewHolderForAdapterPosition(0);
                // No divider under a leading header row.
                int startIndex = first instanceof MessageTitleViewHolder || first instanceof TitleViewHolder ? 1 : 0;
                // Each divider sits right below its child's bottom margin and spans the width
                // minus spacing on both sides. With a width of 1080 and a spacing of 20, it runs
                // from x 20 to x 1060.
                for (int i = startIndex; i < parent.getChildCount() - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(startBlank, top, right, bottom);
                    divider.draw(canvas);
                }
        }
    }
}
