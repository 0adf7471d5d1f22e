/*
 * Passes a retrieved typeface to a CancelableFontCallback.ApplyFont holder, or the stored fallback
 * typeface on failure, unless the request has been cancelled.
 */
package app.font;

import android.graphics.Typeface;
import com.google.android.material.resources.TextAppearanceFontCallback;

import com.google.android.material.resources.CancelableFontCallback;


public final class FontRequestCallback extends TextAppearanceFontCallback {
  public final Typeface typeface;
  public final CancelableFontCallback.ApplyFont holder;
  /**
   * Once true, both callbacks return without touching the holder, and nothing in this class resets
   * it.
   */
  public boolean cancelled;

  public FontRequestCallback(CancelableFontCallback.ApplyFont holder, Typeface typeface) {
    this.typeface = typeface;
    this.holder = holder;
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    if (this.cancelled) return;
    // The text helper applies the fallback and recalculates only when the typeface changed.
    this.holder.apply(this.typeface);
  }

  @Override
  public final void onFontRetrieved(Typeface resultTypeface, boolean fromMemCache) {
    if (this.cancelled) return;
    // On success the fetched typeface is applied in place of the fallback.
    this.holder.apply(resultTypeface);
  }
}
