package app.font;

import android.graphics.Typeface;
import android.support.v4.media.session.g_2;

import image.ImageSelectCallback;

import layout.TextLayoutHelper;

public final class FontRequestCallback extends g_2 {
  public final Typeface typeface;
  public final ImageSelectCallback holder;
  /**
   * Once set, late results are ignored and the target is left as is.
   */
  public boolean cancelled;

  public FontRequestCallback(ImageSelectCallback holder, Typeface typeface) {
    this.typeface = typeface;
    this.holder = holder;
  }

  @Override
  public final void w(int reason) {
    if (this.cancelled) return;
    TextLayoutHelper c = (TextLayoutHelper) this.holder.target;
    Typeface expected = this.typeface;
    // Recalculates only when applyTypeface reports true.
    if (c.applyTypeface(expected)) {
      c.recalculate(false);
    }
  }

  @Override
  public final void x(Typeface resultTypeface, boolean fromMemCache) {
    if (this.cancelled) return;
    TextLayoutHelper c = (TextLayoutHelper) this.holder.target;
    if (c.applyTypeface(resultTypeface)) {
      c.recalculate(false);
    }
  }
}
