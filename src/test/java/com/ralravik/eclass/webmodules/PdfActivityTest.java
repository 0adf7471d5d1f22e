/*
 * Writes bytes into the app's cache, starts PdfActivity on that file with the same extras the
 * app's callers pass, and waits until it renders pages or shows a failure toast. twoPagePdf builds
 * a small valid two-page PDF by hand, including the byte offsets the parser needs to find each
 * object. One test checks the page count, title and page shapes, and the other feeds HTML and
 * expects the failure toast and no pages. stop ends Koin's global container after each test.
 */
package com.ralravik.eclass.webmodules;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.includes.file.PdfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** PdfActivity shows the pages of the PDF it is handed (a report card the school links to). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfActivityTest {

    @After
    public void stop() {
        // Koin is stopped only when a container exists, so a container from one test is not still
        // in place when the next test starts.
        if (GlobalContext.INSTANCE.getOrNull() != null) GlobalContext.INSTANCE.stopKoin();
    }

    /** Starts PdfActivity as the report card and eEnrolment pages do, on a file the app holds. */
    private PdfActivity open(byte[] content) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The same file name is used on each call, so every test overwrites the previous content.
        File file = new File(context.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // A file: URI goes in the pdfUrl extra where the app passes a link, so no network is
        // involved.
        Intent intent = new Intent(context, PdfActivity.class)
                .putExtra("pdfUrl", file.toURI().toString())
                .putExtra("type", 0);
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        // Loading finishes after a delay, so this polls up to 30 times at 100 ms (about 3 seconds)
        // and stops early once pages exist or a toast appears, which serves both the success and
        // the failure test.
        for (int i = 0; i < 30 && ((PDFView) activity.findViewById(R.id.view_pdf)).getPageCount() == 0
                && ShadowToast.getLatestToast() == null; i++) {
            AppStart.idle(100);
        }
        return activity;
    }

    /**
     * A two-page PDF of 300 x 400 pt (written by hand: PdfDocument has no native code off a
     * device).
     */
    private static byte[] twoPagePdf() {
        // Entry i becomes PDF object i + 1: catalog 1, page tree 2, pages 3 and 4, and content
        // stream 5, which both pages share. Both pages take the MediaBox set on the page tree.
        // Length 28 is the byte count of the one drawing line, which fills a rectangle with black.
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 300 400] >>",
            "<< /Type /Page /Parent 2 0 R /Contents 5 0 R >>",
            "<< /Type /Page /Parent 2 0 R /Contents 5 0 R >>",
            "<< /Length 28 >>\nstream\n0 0 0 rg 20 280 260 100 re f\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The xref table covers objects 0 to 5, and object 0 is the required free entry.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before the object is appended, so it points at the object's
            // first byte; object 1 follows the 9-byte header, giving the entry 0000000009.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must give the byte where the xref table begins, so that offset is saved before
        // the table is appended.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        // ISO-8859-1 writes each character as one byte, so the StringBuilder lengths used above
        // equal the byte offsets in the file.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void showsEachPageOfThePdf() throws Exception {
        PdfActivity activity = open(twoPagePdf());
        PDFView view = activity.findViewById(R.id.view_pdf);
        assertEquals(2, view.getPageCount());
        // The title shows the current page over the total.
        assertEquals("1 / 2", String.valueOf(activity.getSupportActionBar().getTitle()));
        // The view's first child holds one ImageView per rendered page.
        ViewGroup pages = (ViewGroup) view.getChildAt(0);
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < 2; i++) {
            Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
            // The page's height-to-width ratio must stay 400 / 300, about 1.33, at whatever scale
            // it was rendered, within 0.01.
            assertEquals(400.0 / 300, (double) page.getHeight() / page.getWidth(), 0.01);
        }
        if (System.getProperty("screens") != null) StartApp.save(activity, "web_pdf");
    }

    @Test
    public void aFileThatIsNoPdfIsReported() throws Exception {
        // HTML bytes are not a PDF, so loading fails, the pdf_open_failed toast appears and no
        // pages are loaded.
        PdfActivity activity = open("<html>Not found</html>".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(activity.getString(R.string.pdf_open_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((PDFView) activity.findViewById(R.id.view_pdf)).getPageCount());
    }
}
