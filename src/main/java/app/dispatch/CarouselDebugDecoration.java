/*
 * Draws one line per entry in keylines over a RecyclerView. The RecyclerView's layout manager must
 * be a CarouselLayoutManager or the casts in c throw ClassCastException. When E0() is true the
 * line runs vertically at x=0 from q.m() to q.i(); otherwise it runs horizontally at y=0 from
 * q.j() to q.k().
 */
package app.dispatch;

import J1.d0_2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CarouselDebugDecoration extends d0_2 {
  public final Paint paint = new Paint();
  public final List keylines = Collections.unmodifiableList(new ArrayList());

public CarouselDebugDecoration() {
  this.paint.setStrokeWidth(5.0f);
  this.paint.setColor(Color.MAGENTA);
}

@Override
public final void c(Canvas canvas, RecyclerView recyclerView) {
  int color;
  // Reset from the dimension resource on every draw, overriding the 5.0 width set in the
  // constructor.
  this.paint.setStrokeWidth(recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));
  Iterator iterator = this.keylines.iterator();
  while (iterator.hasNext()) {
      KeylineEntry keyline = (KeylineEntry) iterator.next();
      // Throws NullPointerException if an entry is null.
      keyline.getClass();
      ThreadLocal threadLocal = O.a_2.a;
      // With weights 1.0 and 0.0, each blended channel equals the first colour's channel, for
      // example alpha = a1 * 1.0 + a2 * 0.0 = a1.
      float f5 = 1.0f - 0.0f;
      float alpha = (Color.alpha(-65281) * f5) + (Color.alpha(-16776961) * 0.0f);
      float red = (Color.red(-65281) * f5) + (Color.red(-16776961) * 0.0f);
      float green = (Color.green(-65281) * f5) + (Color.green(-16776961) * 0.0f);
      float blue = (Color.blue(-65281) * f5) + (Color.blue(-16776961) * 0.0f);
      Paint paint2 = this.paint;
      color = Color.argb((int) alpha, (int) red, (int) green, (int) blue);
      paint2.setColor(color);
      if (((CarouselLayoutManager) recyclerView.getLayoutManager()).E0()) {
          canvas.drawLine(0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.m(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.i(), this.paint);
      } else {
          canvas.drawLine(((CarouselLayoutManager) recyclerView.getLayoutManager()).q.j(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.k(), 0.0f, this.paint);
      }
  }
}
}
