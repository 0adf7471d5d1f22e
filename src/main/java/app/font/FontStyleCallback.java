/*
 * Adapts a ResourcesCompat font request back to a TextAppearance: it stores the result on the
 * appearance, marks it loaded and then notifies the TextAppearanceFontCallback.
 */
package app.font;

import android.graphics.Typeface;
import com.google.android.material.resources.TextAppearanceFontCallback;

import androidx.core.content.res.ResourcesCompat;

public final class FontStyleCallback extends ResourcesCompat.FontCallback {
  public final TextAppearance textStyle;
  public final TextAppearanceFontCallback callback;

  public FontStyleCallback(TextAppearance textStyle, TextAppearanceFontCallback callback) {
    this.textStyle = textStyle;
    this.callback = callback;
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    // Marking the appearance loaded on failure keeps the fallback already held in font, and later
    // loads stop retrying.
    this.textStyle.fontLoaded = true;
    this.callback.onFontRetrievalFailed(reason);
  }

  @Override
  public final void onFontRetrieved(Typeface typeface) {
    TextAppearance self = this.textStyle;
    self.font = Typeface.create(typeface, self.styleFlags);
    self.fontLoaded = true;
    this.callback.onFontRetrieved(self.font, false);
  }
}
