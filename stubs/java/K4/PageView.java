// Stand-in for the rendering state of android-pdf-viewer's PDFView (its minified fields): b0 the
// state (2 loaded, 3 shown), q the callbacks, g the document, d the cache of rendered parts.
package K4;

import android.content.Context;
import android.view.View;

public class PageView extends View {
    public int b0;
    public Object q;
    public PdfDocument g = new PdfDocument();
    public PartCache d = new PartCache();

    public PageView(Context context) {
        super(context);
    }
}
