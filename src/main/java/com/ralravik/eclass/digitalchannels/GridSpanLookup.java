package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Assumes a 4-column grid, so other items take one column and four fit per row.
 */
public final class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final PhotoListFragment fragment;

    public GridSpanLookup(final PhotoListFragment fragment) {
        this.fragment = fragment;
    }

    // Items whose type is 0 or 1 modulo 5 take the full width of 4 columns.
    @Override
    public final int getSpanSize(final int position) {
        if (this.fragment.adapter.viewTypeAt(position) % 5 != 0 && this.fragment.adapter.viewTypeAt(position) % 5 != 1) {
            return 1;
        }
        return 4;
    }
}
