/*
 * Reacts to layout changes in one of three ways chosen by mode. Work that touches layout is posted
 * to the view's queue so it runs after the current layout pass. Mode 0 posts a TaskRunnable for
 * the carousel manager when any edge moves, and mode 1 repositions the settings popup when the
 * view's size changes. Other modes recompute whether the player controls fit and toggle
 * isMinimalMode.
 */
package app.dispatch;

import F1.PlayerControlView;
import F1.t_2;
import F1.PlayerControlViewLayoutManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * The type of target depends on mode: CarouselLayoutManager for 0, PlayerControlView for 1, and PlayerControlViewLayoutManager otherwise.
 */
public final class CarouselLayoutListener implements View.OnLayoutChangeListener {
  public final int mode;
  public final Object target;

  public CarouselLayoutListener(Object target, int i5) {
      this.mode = i5;
      this.target = target;
  }

  @Override
  public final void onLayoutChange(View view, int i5, int i6, int i10, int i11, int i12, int i13, int i14, int i15) {
      Object obj = this.target;
      switch (this.mode) {
          case 0:
              CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) obj;
              carouselLayoutManager.getClass();
              // All four edges are compared, so a move with the same size still posts the task.
              if (i5 != i12 || i6 != i13 || i10 != i14 || i11 != i15) {
                  view.post(new TaskRunnable(carouselLayoutManager, 0));
                  return;
              }
              return;
          case 1:
              PlayerControlView sVar = (PlayerControlView) obj;
              sVar.getClass();
              // Only width and height are compared: moving from 0..100 to 10..110 keeps the width
              // at 100 and does nothing.
              if ((i10 - i5 == i14 - i12 && i11 - i6 == i15 - i13) ? false : true) {
                  PopupWindow popupWindow = sVar.settingsWindow;
                  if (popupWindow.isShowing()) {
                      sVar.updateSettingsWindowSize();
                      // The popup is right-aligned to the anchor minus settingsWindowMargin and sits its own
                      // height plus settingsWindowMargin above it. -1 keeps the popup's current width and height.
                      popupWindow.update(view, (sVar.getWidth() - popupWindow.getWidth()) - sVar.settingsWindowMargin, -popupWindow.getHeight() - sVar.settingsWindowMargin, -1, -1);
                      return;
                  }
                  return;
              }
              return;
          default:
              PlayerControlViewLayoutManager x_22 = (PlayerControlViewLayoutManager) obj;
              View view2 = x_22.playerControlView;
              // Space inside the player view's padding, measured on playerControlView rather than
              // on the view passed in.
              int width = (view2.getWidth() - view2.getPaddingLeft()) - view2.getPaddingRight();
              int height = (view2.getHeight() - view2.getPaddingBottom()) - view2.getPaddingTop();
              View view3 = x_22.centerControls;
              // Width of the center controls with margins, minus their horizontal padding; a null
              // view adds 0 padding.
              int c2 = PlayerControlViewLayoutManager.getWidthWithMargins(view3) - (view3 != null ? view3.getPaddingLeft() + view3.getPaddingRight() : 0);
              int height2;
              if (view3 == null) {
                  height2 = 0;
              } else {
                  height2 = view3.getHeight();
                  ViewGroup.LayoutParams layoutParams = view3.getLayoutParams();
                  if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                      ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                      height2 += marginParams.topMargin + marginParams.bottomMargin;
                  }
              }
              int verticalPadding;
              if (view3 == null) {
                  verticalPadding = 0;
              } else {
                  verticalPadding = view3.getPaddingBottom() + view3.getPaddingTop();
              }
              // Height of the center controls with margins, minus their vertical padding, or 0
              // when they are null.
              int i22 = height2 - verticalPadding;
              int b6 = PlayerControlViewLayoutManager.getWidthWithMargins(x_22.timeView);
              // Required width is the larger of the center controls and the time view plus the
              // overflow button.
              int max = Math.max(c2, PlayerControlViewLayoutManager.getWidthWithMargins(x_22.overflowShowButton) + b6);
              View view4 = x_22.bottomBar;
              int height3;
              if (view4 == null) {
                  height3 = 0;
              } else {
                  height3 = view4.getHeight();
                  ViewGroup.LayoutParams layoutParams2 = view4.getLayoutParams();
                  if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                      ViewGroup.MarginLayoutParams marginParams2 = (ViewGroup.MarginLayoutParams) layoutParams2;
                      height3 += marginParams2.topMargin + marginParams2.bottomMargin;
                  }
              }
              // Minimal when the width does not exceed the required width, or the height does not
              // exceed twice the bottom bar plus the center controls. For example, a bottom bar of
              // 48 and center controls of 100 need more than 196 px of height.
              boolean z6 = (width > max && height > height3 * 2 + i22) ? false : true;
              // Task 1 is posted only when the mode flips, so repeated layouts at the same size do
              // not post it again.
              if (x_22.isMinimalMode != z6) {
                  x_22.isMinimalMode = z6;
                  view.post(new t_2(x_22, 1));
              }
              boolean z5;
              if (i10 - i5 != i14 - i12) {
                  z5 = true;
              } else {
                  z5 = false;
              }
              // The second task runs only when isMinimalMode is false and the width changed.
              if (!x_22.isMinimalMode && z5) {
                  view.post(new t_2(x_22, 2));
                  return;
              }
              return;
      }
  }
}
