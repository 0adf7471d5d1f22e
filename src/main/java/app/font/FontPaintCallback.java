/*
 * Wraps a caller's font callback: when a typeface arrives, the stored TextAppearance applies it to
 * the stored paint, and then the caller is told. Failures pass straight through and leave the
 * paint with whatever typeface it already had.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import com.google.android.material.resources.TextAppearanceFontCallback;
import android.text.TextPaint;

public final class FontPaintCallback extends TextAppearanceFontCallback {
  public final TextAppearance style;
  public final Context context;
  public final TextPaint paint;
  public final TextAppearanceFontCallback callback;

  public FontPaintCallback(TextAppearance textAppearance, Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
    this.style = textAppearance;
    this.context = context;
    this.paint = textPaint;
    this.callback = callback;
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    this.callback.onFontRetrievalFailed(reason);
  }

  @Override
  public final void onFontRetrieved(Typeface resultTypeface, boolean fromMemCache) {
    // The paint is updated first, so the caller can redraw with the new font as soon as it is
    // notified.
    this.style.applyTypefaceToPaint(this.context, this.paint, resultTypeface);
    this.callback.onFontRetrieved(resultTypeface, fromMemCache);
  }
}
