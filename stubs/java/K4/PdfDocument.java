// Stand-in for android-pdf-viewer's PdfFile (minified package K4): its number of pages.
package K4;

public class PdfDocument {
    public int pageCount;
}
