/*
 * Sorts one of two kinds of object in ascending order, chosen by order: EpubBookmark by page
 * number for 0, and RectF by left edge otherwise. compareValues puts nulls first, and an object of
 * the wrong type throws ClassCastException.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.graphics.RectF;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import bookmarks.sync.EpubBookmark;

public final class SortComparator implements Comparator {
    public final int order;

    public SortComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.order) {
            case 0:
                return ComparisonsKt.compareValues(((EpubBookmark) obj).getPageNum(), ((EpubBookmark) obj2).getPageNum());
            default:
                return ComparisonsKt.compareValues(((RectF) obj).left, ((RectF) obj2).left);
        }
    }
}
