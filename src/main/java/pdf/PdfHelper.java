package pdf;

import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.file.PdfActivity;

/**
 * The PDF screen's viewer callbacks: the action bar shows the page at the top out of the page
 * count, and a document that cannot be opened is told with a short message.
 */
public final class PdfHelper implements OnLoadCompleteListener, OnPageChangeListener, OnErrorListener {

    public final PdfActivity activity;

    public PdfHelper(PdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadComplete(int nbPages) {
        onPageChanged(0, nbPages);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && pageCount > 0) {
            actionBar.setTitle((page + 1) + " / " + pageCount);
        }
    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        Toast.makeText(activity, R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
    }
}
