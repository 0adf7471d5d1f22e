/*
 * Handles clicks on the list's sort buttons. Position 0 calls selectPinSort and any other position
 * calls selectDateSort, which stores the order in the parent and reloads the list.
 */
package com.ralravik.eclass.announcement;

import android.view.View;

public final class SortButtonClickListener implements View.OnClickListener {
    public final int position;
    public final AnnouncementListFragment fragment;

    public SortButtonClickListener(AnnouncementListFragment fragment, int position) {
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (position) {
            case 0:
                fragment.selectPinSort();
                break;
            default:
                fragment.selectDateSort();
                break;
        }
    }
}
