// Stand-in for androidx.core's ResourcesCompat.FontCallback plumbing (minified package K6): the
// holder a loaded typeface is handed to.
package K6;

public class FontCallback {
    public Object holder;

    public FontCallback(Object holder) {
        this.holder = holder;
    }
}
