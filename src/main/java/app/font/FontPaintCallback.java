package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.media.session.g_2;
import android.text.TextPaint;

public final class FontPaintCallback extends g_2 {
  public final TextAppearance style;
  public final Context context;
  public final TextPaint paint;
  public final g_2 callback;

  public FontPaintCallback(TextAppearance textAppearance, Context context, TextPaint textPaint, g_2 callback) {
    this.style = textAppearance;
    this.context = context;
    this.paint = textPaint;
    this.callback = callback;
  }

  @Override
  public final void w(int reason) {
    // Failure leaves the paint with the fallback it already has.
    this.callback.w(reason);
  }

  @Override
  public final void x(Typeface resultTypeface, boolean fromMemCache) {
    // The paint is updated before the downstream callback runs, so the callback sees the new
    // typeface.
    this.style.applyTypefaceToPaint(this.context, this.paint, resultTypeface);
    this.callback.x(resultTypeface, fromMemCache);
  }
}
