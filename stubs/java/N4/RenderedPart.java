// Stand-in for android-pdf-viewer's PagePart (minified package N4): one rendered piece of a page.
package N4;

import android.graphics.Bitmap;

public class RenderedPart {
    public final int page;
    public final Bitmap bitmap;
    public final boolean thumbnail;

    public RenderedPart(int page, Bitmap bitmap, boolean thumbnail) {
        this.page = page;
        this.bitmap = bitmap;
        this.thumbnail = thumbnail;
    }

    /**
     * Page and thumbnail only; the library's PagePart compares page and bounds.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof RenderedPart && ((RenderedPart) other).page == page && ((RenderedPart) other).thumbnail == thumbnail;
    }

    @Override
    public int hashCode() {
        return page * 2 + (thumbnail ? 1 : 0);
    }
}
