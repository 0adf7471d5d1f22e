// Stand-in for android-pdf-viewer's PDFView (com.github.mhiew:android-pdf-viewer, package
// com.github.barteksc.pdfviewer): the served view renders through native pdfium code, which does not
// load here. This one shows the pages one under another, each drawn by Android's own
// android.graphics.pdf.PdfRenderer, with the Configurator calls the app makes. Where that renderer
// has no native code (a desktop JVM), each page the document lists shows as a plain white page of
// its size.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {

    private final LinearLayout pages;
    private int pageCount;
    private int currentPage = -1;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts a configuration for a document read from the stream. */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return Math.max(currentPage, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportPage();
    }

    /** Tells the listener the page now at the top, when it changed. */
    private void reportPage() {
        int top = getScrollY();
        int page = 0;
        // The first page reaching below the top edge (none before the pages are laid out).
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getBottom() > top) {
                page = i;
                break;
            }
        }
        if (page != currentPage && pageCount > 0) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(page, pageCount);
            }
        }
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;
        private int spacing;
        private boolean antialiasing = true;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        /**
         * Reads the stream into a cache file (PdfRenderer needs a seekable file) and draws every
         * page; may be called off the main thread, the views and listeners are reached on it.
         */
        public void load() {
            try {
                File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
                file.deleteOnExit();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    stream.close();
                }
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                Bitmap[] bitmaps;
                try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                     PdfRenderer renderer = new PdfRenderer(fd)) {
                    bitmaps = new Bitmap[renderer.getPageCount()];
                    for (int i = 0; i < bitmaps.length; i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            Bitmap bitmap = blankPage(width, page.getWidth(), page.getHeight());
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            bitmaps[i] = bitmap;
                        }
                    }
                } catch (RuntimeException | LinkageError noRenderer) {
                    bitmaps = null;
                }
                if (bitmaps == null || bitmaps.length == 0) {
                    bitmaps = plainPages(file, width);
                }
                final Bitmap[] rendered = bitmaps;
                file.delete();
                post(() -> show(rendered));
            } catch (final IOException | RuntimeException e) {
                post(() -> {
                    if (onErrorListener != null) {
                        onErrorListener.onError(e);
                    }
                });
            }
        }

        /** A white page as wide as the view, in the page's proportions. */
        private Bitmap blankPage(int width, int pageWidth, int pageHeight) {
            int height = Math.max(1, width * pageHeight / Math.max(1, pageWidth));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            return bitmap;
        }

        /**
         * One blank page for each page object the file lists (/Type /Page), sized by its
         * MediaBox, else the first MediaBox in the file (a page tree's), else A4.
         */
        private Bitmap[] plainPages(File file, int width) throws IOException {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) throw new IOException("Not a PDF file");
            Pattern box = Pattern.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
            Matcher inherited = box.matcher(text);
            float[] size = inherited.find() ? boxSize(inherited) : new float[] {595, 842};
            List<Bitmap> pages = new ArrayList<>();
            Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
            while (page.find()) {
                int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
                int end = text.indexOf("endobj", page.end());
                Matcher own = box.matcher(text.substring(start, end < 0 ? text.length() : end));
                float[] pageSize = own.find() ? boxSize(own) : size;
                pages.add(blankPage(width, Math.round(pageSize[0]), Math.round(pageSize[1])));
            }
            if (pages.isEmpty()) throw new IOException("No pages in the PDF file");
            return pages.toArray(new Bitmap[0]);
        }

        private float[] boxSize(Matcher box) {
            return new float[] {
                Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
        }

        private void show(Bitmap[] rendered) {
            pages.removeAllViews();
            int gap = Math.round(spacing * getResources().getDisplayMetrics().density);
            for (Bitmap bitmap : rendered) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setAntiAlias(antialiasing);
                drawable.setFilterBitmap(antialiasing);
                image.setImageDrawable(drawable);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = gap;
                pages.addView(image, params);
            }
            pageCount = rendered.length;
            currentPage = -1;
            pageChangeListener = onPageChangeListener;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            reportPage();
        }
    }
}
