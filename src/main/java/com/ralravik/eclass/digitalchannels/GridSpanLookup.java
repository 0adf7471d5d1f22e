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

    // Section headers and footers (row kinds 0 and 2 of SectionListAdapter) take the full width of 4 columns.
    @Override
    public final int getSpanSize(final int position) {
        if (this.fragment.gridAdapter.getItemViewType(position) % 3 != 0 && this.fragment.gridAdapter.getItemViewType(position) % 3 != 2) {
            return 1;
        }
        return 4;
    }
}
