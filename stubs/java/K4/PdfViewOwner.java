// Stand-in for android-pdf-viewer's RenderingHandler owner (minified package K4): the view whose
// rendered parts are handed back.
package K4;

public class PdfViewOwner {
    public final PageView pdfView;

    public PdfViewOwner(PageView pdfView) {
        this.pdfView = pdfView;
    }
}
