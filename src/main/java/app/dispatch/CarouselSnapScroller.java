/*
 * Changes the superclass's scroll behaviour by mode. Mode 0, with a CarouselLayoutManager target,
 * returns null from f and 0 from b and c. Mode 1, with a Q_2 target, snaps onto a view with its
 * own duration, speed and time cap. All other cases fall through to the superclass.
 */
package app.dispatch;

import J1.K_2;
import J1.Q_2;
import J1.q0_2;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSnapScroller extends K_2 {
  public final int mode;
  public final Object target;

  public CarouselSnapScroller(Object target, Context context, int i5) {
      super(context);
      this.mode = i5;
      this.target = target;
  }

  @Override
  public final PointF f(int i5) {
      switch (this.mode) {
          case 0:
              ((CarouselLayoutManager) this.target).getClass();
              return null;
          default:
              return super.f(i5);
      }
  }

  @Override
  public final void h(View view, q0_2 actionObj) {
      switch (this.mode) {
          case 1:
              Q_2 q_2 = (Q_2) this.target;
              int[] b6 = q_2.b(q_2.a.getLayoutManager(), view);
              int i5 = b6[0];
              int i6 = b6[1];
              // Duration comes from the larger of the two offsets. Because e caps at 100 in this
              // mode, it is at most ceil(100 / 0.3356) = 298, and the action is written only when
              // it is positive.
              int e6 = (int) Math.ceil(e(Math.max(Math.abs(i5), Math.abs(i6))) / 0.3356);
              if (e6 > 0) {
                  DecelerateInterpolator decelerateInterpolator = this.i;
                  actionObj.b = i5;
                  actionObj.c = i6;
                  actionObj.d = e6;
                  actionObj.f = decelerateInterpolator;
                  actionObj.a = true;
              }
              return;
          default:
              super.h(view, actionObj);
              return;
      }
  }

  @Override
  public final int b(View view, int i5) {
      switch (this.mode) {
          case 0:
              ((CarouselLayoutManager) this.target).getClass();
              return 0;
          default:
              return super.b(view, i5);
      }
  }

  @Override
  public final int c(View view, int i5) {
      switch (this.mode) {
          case 0:
              ((CarouselLayoutManager) this.target).getClass();
              return 0;
          default:
              return super.c(view, i5);
      }
  }

  @Override
  public final float d(DisplayMetrics displayMetrics) {
      switch (this.mode) {
          case 1:
              // At 400 dpi this returns 0.25; lower densities give larger values.
              return 100.0f / ((float) displayMetrics.densityDpi);
          default:
              return super.d(displayMetrics);
      }
  }

  @Override
  public final int e(int i5) {
      switch (this.mode) {
          case 1:
              return Math.min(100, super.e(i5));
          default:
              return super.e(i5);
      }
  }
}
