package fontrequest;

import android.graphics.Typeface;

/**
 * The outcome of a font request: the typeface when resultCode is 0, otherwise the failure reason in
 * resultCode.
 */
public final class FontResult {
    public final Typeface typeface;
    public final int resultCode;

    public FontResult(Typeface typeface, int resultCode) {
        this.typeface = typeface;
        this.resultCode = resultCode;
    }
}
