// Stand-in for the target of a loaded font (minified package N): it keeps the typeface.
package N;

import android.graphics.Typeface;

public class TypefaceHolder {
    public Typeface typeface;

    public void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
