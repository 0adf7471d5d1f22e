package hk.obnelor.elibraryplusreader.presentation.reader;

import android.graphics.RectF;

import java.util.Comparator;

import app.util5.ReaderUtils;
import bookmarks.sync.EpubBookmark;

/**
 * Order 0 compares bookmarks by pageNum; any other value compares RectF by left edge. Elements of
 * the wrong type throw ClassCastException.
 */
public final class SortComparator implements Comparator {
    public final int order;

    public SortComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.order) {
            case 0:
                return ReaderUtils.compareNullable(((EpubBookmark) obj).pageNum, ((EpubBookmark) obj2).pageNum);
            default:
                return ReaderUtils.compareNullable(((RectF) obj).left, ((RectF) obj2).left);
        }
    }
}
