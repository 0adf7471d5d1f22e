/*
 * Handles tab changes for ElibraryPlusPagerFragment. On selection it maps the tab position to a
 * page type, using urlEmpty as an offset. If that page's full item list and filtered list differ
 * in size, it replaces the full list with the filtered one. It then shows or hides the search item
 * and moves the pager to the tab. On unselection it collapses the search.
 */
package com.ralravik.eclass.elibraryplus;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public final class TabPageChangeListener implements TabLayout.OnTabSelectedListener {
    public final ElibraryPlusPagerFragment pagerFragment;
    public final NonSwipeableViewPager viewPager;

    public TabPageChangeListener(ElibraryPlusPagerFragment parent, NonSwipeableViewPager pager) {
        this.pagerFragment = parent;
        this.viewPager = pager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // If click on "book Bibliography"
        if (tab.getPosition() == (0 - pagerFragment.urlEmpty)) {
            if (pagerFragment.menuHelper != null)
                pagerFragment.menuHelper.searchItem.setVisible(false);

        } else if (tab.getPosition() == (1 - pagerFragment.urlEmpty)) {

            // Sync With Adapter
            BorrowedBooksFragment page = (BorrowedBooksFragment) pagerFragment.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

            // Page has Initialized
            if (page.adapter != null) {
                ArrayList allItems = page.adapter.items;
                ArrayList filteredItems = page.adapter.filteredItems;

                // For example, with 10 items and 3 filtered, items is cleared, refilled with those
                // 3 entries and redrawn; equal sizes leave the list untouched.
                if (!(allItems.size() == filteredItems.size())) {
                    page.adapter.items.clear();
                    page.adapter.items.addAll(filteredItems);
                    page.adapter.notifyDataSetChanged();
                }
            }
            // Search is shown on the borrowed and reserved tabs and hidden on the others. The null
            // check covers the case where the options menu hasn't been built yet.
            if (pagerFragment.menuHelper != null)
                pagerFragment.menuHelper.searchItem.setVisible(true);

        } else if (tab.getPosition() == (2 - pagerFragment.urlEmpty)) {

            // Sync With Adapter
            ReservedBooksFragment page = (ReservedBooksFragment) pagerFragment.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

            // Page has Initialized
            if (page.reservedAdapter != null) {
                ArrayList allItems = page.reservedAdapter.items;
                ArrayList filteredItems = page.reservedAdapter.filteredItems;

                if (!(allItems.size() == filteredItems.size())) {
                    page.reservedAdapter.items.clear();
                    page.reservedAdapter.items.addAll(filteredItems);
                    page.reservedAdapter.notifyDataSetChanged();
                }
            }
            if (pagerFragment.menuHelper != null)
                pagerFragment.menuHelper.searchItem.setVisible(true);

        } else if (tab.getPosition() == (3 - pagerFragment.urlEmpty)) {

            // Sync With Adapter
            OutstandingPenaltyFragment page = (OutstandingPenaltyFragment) pagerFragment.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

            // Page has Initialized
            if (page.penaltyAdapter != null) {
                ArrayList allItems = page.penaltyAdapter.items;
                ArrayList filteredItems = page.penaltyAdapter.filteredItems;

                if (!(allItems.size() == filteredItems.size())) {
                    page.penaltyAdapter.items.clear();
                    page.penaltyAdapter.items.addAll(filteredItems);
                    page.penaltyAdapter.notifyDataSetChanged();
                }
            }
            if (pagerFragment.menuHelper != null)
                pagerFragment.menuHelper.searchItem.setVisible(false);
        }
        // The pager moves to the tab's position only after the page handling above.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Leaving any tab collapses an open search, provided the menu exists.
        if (pagerFragment.menuHelper != null)
            pagerFragment.menuHelper.collapseSearch();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
