/*
 * Draws a tinted line after each qualifying RecyclerView child and reserves matching space for it.
 * The constructor reads color, thickness, insets and the last-item flag from the themed
 * MaterialDivider attributes, and tints the drawable once. getItemOffsets and onDraw both ask
 * shouldDrawDivider, so a child gets painted exactly where it was given room. In onDraw, tmpBounds
 * receives each child's decorated bounds before the line's rectangle is placed inside them.
 */
package app.ui.divider;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;

public final class MaterialDividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Scratch rectangle that getDecoratedBoundsWithMargins overwrites for every child in onDraw.
   */
  public final Rect tmpBounds = new Rect();

  public int color;

  public ShapeDrawable dividerDrawable;

  public boolean drawLastItem;

  public final int insetEnd;

  public final int insetStart;

  // 1 is vertical, anything else horizontal
  public final int orientation;

  /**
   * Pixel size used both as the reserved gap in getItemOffsets and as the drawn line's height or
   * width.
   */
  public final int thickness;

  public MaterialDividerDecoration(Context context) {
    TypedArray a =
        context.obtainStyledAttributes(
            null,
            R.styleable.MaterialDivider,
            R.attr.materialDividerStyle,
            R.style.Widget_MaterialComponents_MaterialDivider);
    // Attribute indexes follow R.styleable.MaterialDivider: color, thickness, insetStart, insetEnd,
    // drawLastItem.
    color = a.getColor(R.styleable.MaterialDivider_dividerColor, 0);
    // Falls back to the material_divider_thickness dimension when the style sets no thickness.
    thickness =
        a.getDimensionPixelSize(
            R.styleable.MaterialDivider_dividerThickness,
            context.getResources().getDimensionPixelSize(R.dimen.material_divider_thickness));
    insetStart = a.getDimensionPixelOffset(R.styleable.MaterialDivider_dividerInsetStart, 0);
    insetEnd = a.getDimensionPixelOffset(R.styleable.MaterialDivider_dividerInsetEnd, 0);
    // When the style omits the flag, the last adapter item also gets a divider.
    drawLastItem = a.getBoolean(R.styleable.MaterialDivider_lastItemDecorated, true);
    // All reads happen before recycle, because the TypedArray must not be read after it is
    // recycled.
    a.recycle();
    dividerDrawable = new ShapeDrawable();
    // The tint is applied only here, so assigning the public color field later does not recolor
    // the drawable.
    dividerDrawable.setTint(color);
    orientation = RecyclerView.VERTICAL;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Zero first, so an early return leaves the child with no extra space.
    outRect.set(0, 0, 0, 0);

    boolean drawAtThisPosition = shouldDrawDivider(parent, view);
    if (!drawAtThisPosition) {
      return;
    }

    if (orientation == RecyclerView.VERTICAL) {
      // Vertical lists reserve space under the item, which is where onDraw paints the line.
      outRect.bottom = thickness;
    } else {
      // In right-to-left layouts the trailing side is the left edge, so the gap goes there.
      if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
        outRect.left = thickness;
      } else {
        outRect.right = thickness;
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    // Without a layout manager there are no decorated bounds to measure, so nothing is drawn.
    if (parent.getLayoutManager() == null) {
      return;
    }

    Rect temp = tmpBounds;
    if (orientation == RecyclerView.VERTICAL) {
      // save and restore bracket the optional clip so it does not leak into later drawing.
      canvas.save();

      int left;
      int right;
      // With clipToPadding the line spans the padded content area; otherwise it spans the full
      // width.
      if (parent.getClipToPadding()) {
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();
        canvas.clipRect(
            left,
            parent.getPaddingTop(),
            right,
            parent.getHeight() - parent.getPaddingBottom());
      } else {
        left = 0;
        right = parent.getWidth();
      }
      final boolean isRTL = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      // Insets swap sides in RTL: width 1080, no padding, insetStart 16, insetEnd 0 gives 16..1080
      // in LTR and 0..1064 in RTL.
      left += isRTL ? insetEnd : insetStart;
      right -= isRTL ? insetStart : insetEnd;

      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        final View child = parent.getChildAt(i);
        if (shouldDrawDivider(parent, child)) {
          parent.getLayoutManager().getDecoratedBoundsWithMargins(child, temp);
          // Adding translationY makes the line follow a child during animation. Bounds bottom 200
          // with thickness 2 gives a line from 198 to 200, inside the reserved gap.
          int bottom = temp.bottom + Math.round(child.getTranslationY());
          final int top = bottom - thickness;
          dividerDrawable.setBounds(left, top, right, bottom);
          // The line fades with its child: alpha 0.5 gives Math.round(127.5) = 128.
          int alpha = Math.round(255 * child.getAlpha());
          dividerDrawable.setAlpha(alpha);
          dividerDrawable.draw(canvas);
        }
      }
      canvas.restore();
    } else {
      canvas.save();
      int top;
      int bottom;
      if (parent.getClipToPadding()) {
        top = parent.getPaddingTop();
        bottom = parent.getHeight() - parent.getPaddingBottom();
        canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
      } else {
        top = 0;
        bottom = parent.getHeight();
      }
      // Vertical insets here ignore layout direction; only the line's side changes with RTL.
      top += insetStart;
      bottom -= insetEnd;

      final boolean isRTL = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        final View child = parent.getChildAt(i);
        if (shouldDrawDivider(parent, child)) {
          parent.getLayoutManager().getDecoratedBoundsWithMargins(child, temp);
          int left;
          int right;
          // In RTL the line sits at the child's left edge, matching the left gap from
          // getItemOffsets.
          if (isRTL) {
            left =
                Math.round(child.getTranslationX()) + temp.left;
            right = left + thickness;
          } else {
            right =
                Math.round(child.getTranslationX()) + temp.right;
            left = right - thickness;
          }
          dividerDrawable.setBounds(left, top, right, bottom);
          int alpha = Math.round(255 * child.getAlpha());
          dividerDrawable.setAlpha(alpha);
          dividerDrawable.draw(canvas);
        }
      }
      canvas.restore();
    }
  }

  /**
   * A child whose holder is missing or has NO_POSITION gets no divider. With a null adapter no
   * item counts as last, so every positioned child qualifies. With 10 items, position 9 is last
   * and is drawn only when drawLastItem is true.
   */
  public final boolean shouldDrawDivider(RecyclerView parent, View view) {
    ViewHolder holder = parent.getChildViewHolder(view);
    int position = holder != null ? holder.getAbsoluteAdapterPosition() : RecyclerView.NO_POSITION;
    RecyclerView.Adapter adapter = parent.getAdapter();
    boolean isLastItem = adapter != null && position == adapter.getItemCount() - 1;
    return position != RecyclerView.NO_POSITION
        && (drawLastItem || !isLastItem);
  }
}
