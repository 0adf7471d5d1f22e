package app.font;

import android.graphics.Typeface;
import android.support.v4.media.session.g_2;

import app.async2.TypefaceHolder;

public final class FontStyleCallback extends TypefaceHolder {
  public final TextAppearance textStyle;
  public final g_2 callback;

  public FontStyleCallback(TextAppearance textStyle, g_2 callback) {
    this.textStyle = textStyle;
    this.callback = callback;
  }

  @Override
  public final void onFontFailed(int reason) {
    // Marked loaded on failure too, so loadTypeface will not retry.
    this.textStyle.fontLoaded = true;
    this.callback.w(reason);
  }

  @Override
  public final void onFontLoaded(Typeface typeface) {
    TextAppearance self = this.textStyle;
    // The loaded font gets this appearance's style flags before it is passed on.
    self.font = Typeface.create(typeface, self.styleFlags);
    self.fontLoaded = true;
    Typeface result = self.font;
    // Passes false, whereas loadTypefaceAsync's synchronous path passes true.
    this.callback.x(result, false);
  }
}
