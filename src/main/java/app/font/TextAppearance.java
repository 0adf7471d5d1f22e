/*
 * Reads text styling from a style resource and applies it to a TextPaint: size, colors, shadow,
 * letter spacing and typeface. The fields font and fontLoaded are shared with FontStyleCallback,
 * and once fontLoaded is set, loadTypeface just returns font. applyFontAsync paints a fallback at
 * once and, when the font is not cached, requests it so that FontPaintCallback can repaint later.
 */
package app.font;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import com.google.android.material.resources.TextAppearanceFontCallback;
import android.text.TextPaint;
import android.util.TypedValue;



import com.google.android.material.resources.MaterialResources;

public final class TextAppearance {
  public final String fontFamilyName;
  public final int fontResId;
  public float textSize;
  public ColorStateList textColor;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;
  public final ColorStateList shadowColor;
  public final int family;
  public final int styleFlags;
  public final boolean hasLetterSpacing;
  public final float letterSpacing;
  public boolean fontLoaded = false;
  public Typeface font;

  public TextAppearance(Context context, int resId) {
    TypedArray a = context.obtainStyledAttributes(resId, com.google.android.material.R.styleable.TextAppearance);
    this.textSize = a.getDimension(0, 0.0f);
    this.textColor = MaterialResources.getColorStateList(context, a, 3);
    MaterialResources.getColorStateList(context, a, 4);
    MaterialResources.getColorStateList(context, a, 5);
    this.styleFlags = a.getInt(2, 0);
    this.family = a.getInt(1, 1);
    int fontIndex = 10;
    // The attribute at index 12 wins over index 10 when it is present, and the chosen one supplies
    // both fontResId and fontFamilyName.
    if (a.hasValue(12)) fontIndex = 12;
    this.fontResId = a.getResourceId(fontIndex, 0);
    this.fontFamilyName = a.getString(fontIndex);
    a.getBoolean(14, false);
    this.shadowColor = MaterialResources.getColorStateList(context, a, 6);
    this.shadowDx = a.getFloat(7, 0.0f);
    this.shadowDy = a.getFloat(8, 0.0f);
    this.shadowRadius = a.getFloat(9, 0.0f);
    a.recycle();
    TypedArray b = context.obtainStyledAttributes(resId, com.google.android.material.R.styleable.MaterialTextAppearance);
    // Records whether the style sets letter spacing at all; otherwise applyTypefaceToPaint leaves
    // the paint's spacing alone.
    this.hasLetterSpacing = b.hasValue(0);
    this.letterSpacing = b.getFloat(0, 0.0f);
    b.recycle();
  }

  /**
   * Fills font only when it is null. A family name is tried first, then the generic face picked by
   * family. For example, family 2 with styleFlags 1 gives Typeface.create(SERIF, BOLD).
   */
  public final void ensureFallbackTypeface() {
    Typeface typeface = this.font;
    int flags = this.styleFlags;
    if (typeface == null) {
      String name = this.fontFamilyName;
      if (name != null) {
        this.font = Typeface.create(name, flags);
      }
    }
    if (this.font != null) return;
    switch (this.family) {
      case 1:
        this.font = Typeface.SANS_SERIF;
        break;
      case 2:
        this.font = Typeface.SERIF;
        break;
      case 3:
        this.font = Typeface.MONOSPACE;
        break;
      default:
        this.font = Typeface.DEFAULT;
        break;
    }
    // Style flags are applied to whichever generic face was chosen, including DEFAULT for unknown
    // family values.
    this.font = Typeface.create(this.font, flags);
  }

  public final Typeface loadTypeface(Context context) {
    // A loaded appearance returns its cached font, which is the fallback if loading failed.
    if (this.fontLoaded) {
      return this.font;
    }
    // A restricted context skips the resource lookup and goes straight to the fallback; lookup
    // errors are swallowed and lead to the same result.
    if (!context.isRestricted()) {
      try {
        TypedValue tv = new TypedValue();
        Typeface result = ResourcesCompat.getFont(context, this.fontResId, tv, 0, null);
        this.font = result;
        if (result != null) {
          this.font = Typeface.create(result, this.styleFlags);
        }
      } catch (Exception ignored) { }
    }
    ensureFallbackTypeface();
    this.fontLoaded = true;
    return this.font;
  }

  public final void loadTypefaceAsync(Context context, TextAppearanceFontCallback callback) {
    // A cached font resource is loaded synchronously; otherwise the fallback is set, so font holds
    // a typeface before any callback below.
    if (hasFontResource(context)) {
      loadTypeface(context);
    } else {
      ensureFallbackTypeface();
    }
    int resId = this.fontResId;
    // With no font resource there is nothing to fetch, so the fallback counts as final.
    if (resId == 0) {
      this.fontLoaded = true;
    }
    if (this.fontLoaded) {
      callback.onFontRetrieved(this.font, true);
      return;
    }
    try {
      ResourcesCompat.FontCallback stub = new FontStyleCallback(this, callback);
      if (context.isRestricted()) {
        // A restricted context reports a security-violation failure through the same callback path
        // instead of fetching.
        stub.callbackFailAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
      } else {
        ResourcesCompat.getFont(context, resId, new TypedValue(), Typeface.NORMAL, stub);
      }
    } catch (Resources.NotFoundException e) {
      // Both failure paths mark the appearance loaded, so later calls reuse the fallback instead
      // of retrying.
      this.fontLoaded = true;
      callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
    } catch (Exception e) {
      this.fontLoaded = true;
      callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }
  }

  /**
   * True only for a non-zero resource whose font is already in ResourcesCompat's cache, with an
   * unrestricted context; it never starts a load.
   */
  public final boolean hasFontResource(Context context) {
    int resId = this.fontResId;
    Typeface lookup = null;
    if (resId != 0) {
      if (context.isRestricted()) {
        lookup = null;
      } else {
        TypedValue tv = new TypedValue();
        lookup = ResourcesCompat.getCachedFont(context, resId);
      }
    }
    return lookup != null;
  }

  public final void applyToPaint(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
    applyFontAsync(context, paint, callback);
    // A missing color list paints black; otherwise the color for the paint's drawableState is
    // used, falling back to the list's default.
    paint.setColor(this.textColor != null ? this.textColor.getColorForState(paint.drawableState, this.textColor.getDefaultColor()) : Color.BLACK);
    int shadowColor = this.shadowColor != null
        ? this.shadowColor.getColorForState(paint.drawableState, this.shadowColor.getDefaultColor())
        : 0;
    paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColor);
  }

  public final void applyTypefaceToPaint(Context context, TextPaint paint, Typeface typeface) {
    Typeface adjusted = com.bumptech.glide.c_2.w(context.getResources().getConfiguration(), typeface);
    if (adjusted != null) typeface = adjusted;
    paint.setTypeface(typeface);
    // Styles the typeface lacks are emulated on the paint
    int fakeStyle = this.styleFlags & ~typeface.getStyle();
    // Example: styleFlags 3 (bold italic) on a face whose style is 1 leaves fakeStyle 2, which
    // gives no fake bold but a -0.25 skew.
    paint.setFakeBoldText((fakeStyle & 1) != 0);
    paint.setTextSkewX((fakeStyle & 2) != 0 ? -0.25f : 0.0f);
    paint.setTextSize(this.textSize);
    if (this.hasLetterSpacing) {
      paint.setLetterSpacing(this.letterSpacing);
    }
  }

  public final void applyFontAsync(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
    // A cached font is applied once, synchronously; otherwise the paint gets the fallback now and
    // FontPaintCallback repaints it if the async load succeeds.
    if (hasFontResource(context)) {
      Typeface tf = loadTypeface(context);
      applyTypefaceToPaint(context, paint, tf);
    } else {
      ensureFallbackTypeface();
      applyTypefaceToPaint(context, paint, this.font);
      loadTypefaceAsync(context, new FontPaintCallback(this, context, paint, callback));
    }
  }
}
