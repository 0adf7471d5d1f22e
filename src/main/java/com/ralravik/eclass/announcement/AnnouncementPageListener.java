/*
 * Handles ViewPager page changes for three paged screens, chosen by type: 0 for
 * AnnouncementFragment, 1 for ENoticeViewPagerFragment and any other value for
 * HomeworkPagerFragment. The fragment is cast to the matching owner class. The target is the
 * ViewPager for types 0 and 1, but a Menu for homework. On any scroll state change it empties and
 * closes the owner's search. On page selection it puts back the full item list that a search may
 * have narrowed; for announcements it also reapplies the sort order and header visibility.
 */
package com.ralravik.eclass.announcement;

import app.background.RecordListAdapter;

import app.notification.NoticeListAdapter;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.enotice.ENoticeViewPagerFragment;
import com.ralravik.eclass.enotice.NoticeListFragment;
import com.ralravik.eclass.homework.HomeworkAdapter;
import com.ralravik.eclass.homework.HomeworkFragment;
import com.ralravik.eclass.homework.HomeworkPagerFragment;

import java.util.ArrayList;

public final class AnnouncementPageListener implements ViewPager.OnPageChangeListener {

    /**
     * Only two types are named; homework is handled by the default branch of every switch.
     */
    private static final int TYPE_ANNOUNCEMENT = 0, TYPE_ENOTICE = 1;

    public final Fragment fragment;
    public final int type;
    /**
     * Cast without checking: a ViewPager for announcement and e-notice, a Menu for homework.
     */
    public final Object target;

    public AnnouncementPageListener(Fragment fragment, Object target, int type) {
        this.type      = type;
        this.fragment  = fragment;
        this.target    = target;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Fires on each scroll state change (dragging, settling, idle), so any swipe clears the
        // query and drops keyboard focus. submit false keeps setQuery from firing a submit. An
        // expanded search item is collapsed as well.
        switch (this.type) {
            case TYPE_ANNOUNCEMENT: {
                AnnouncementFragment self = (AnnouncementFragment) this.fragment;
                self.searchView.setQuery("", false);
                self.searchView.clearFocus();
                if (self.searchMenuItem.isActionViewExpanded()) {
                    self.searchMenuItem.collapseActionView();
                }
                break;
            }
            // E-notice hands the collapse to its own search menu helper.
            case TYPE_ENOTICE: {
                ((ENoticeViewPagerFragment) this.fragment).searchMenu.collapseSearch();
                break;
            }
            default: { // homework
                HomeworkPagerFragment self = (HomeworkPagerFragment) this.fragment;
                self.searchView.setQuery("", false);
                self.searchView.clearFocus();
                if (self.searchMenuItem.isActionViewExpanded()) {
                    self.searchMenuItem.collapseActionView();
                }
                break;
            }
        }
    }

    private final void onScrollDrag(int position, float positionOffset, int positionOffsetPixels) {}

    private final void onScrollSettle(int position, float positionOffset, int positionOffsetPixels) {}

    private final void onScrollStep(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Scroll offsets are ignored for every type.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (this.type) {
            default: {
                break;
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Each branch fetches the shown page through instantiateItem, which returns the fragment
        // already held for that position or creates it through getItem.
        switch (this.type) {
            case TYPE_ANNOUNCEMENT: {
                AnnouncementFragment self = (AnnouncementFragment) this.fragment;
                ViewPager viewPager = (ViewPager) this.target;
                // Restores the unfiltered list of the current page
                RecordListAdapter adapter =
                        ((AnnouncementListFragment) self.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).adapter;
                // A page whose adapter is still null is skipped.
                if (adapter != null) {
                    ArrayList items         = adapter.items;
                    ArrayList originRecords = adapter.allItems;
                    // The sizes differ only after a filter dropped items. For example, allItems of
                    // 10 and items of 3 after a search are reset to all 10, and the empty view is
                    // refreshed to match. Equal sizes skip the redraw.
                    if (items.size() != originRecords.size()) {
                        items.clear();
                        items.addAll(originRecords);
                        adapter.notifyDataSetChanged();
                        ((AnnouncementListFragment) adapter.host).updateEmptyView();
                    }
                }

                // The page's parent is the AnnouncementFragment because the page lives in its
                // child fragment manager. With no parent, the sort is left as it is.
                AnnouncementListFragment frag = (AnnouncementListFragment) self.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                Fragment fragment = frag.getParentFragment();
                Boolean isTopFirst;
                if (fragment != null) {
                    isTopFirst = ((AnnouncementFragment) fragment).topFirst;
                    if (isTopFirst) {
                        frag.selectPinSort();
                    } else {
                        frag.selectDateSort();
                    }
                }
                ((AnnouncementListFragment) self.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).updateHeaderViews(false);
                // Headers are first hidden, then shown only when schoolNewsSupportOnTop is "1".
                // For a primary school ("P") whose hide flag is "0", only position 0 shows them;
                // otherwise every page does. A missing hide flag counts as "1". Example: school
                // type P, hide flag "0", on-top "1", position 2 leaves headers hidden.
                String	hideClassTeacherAnnouncementAndMessage = self.surveyDao.getSchoolFlag(self.schoolInfo.schoolCode, "HideClassTeacherAnnouncementAndMessage"),
                        schoolNewsSupportOnTop	= self.surveyDao.getSchoolFlag(self.schoolInfo.schoolCode, "schoolNewsSupportOnTop");
                if (hideClassTeacherAnnouncementAndMessage == null)		hideClassTeacherAnnouncementAndMessage = "1";
                if (schoolNewsSupportOnTop != null) {
                    if (schoolNewsSupportOnTop.equals("1")) {
                        if (self.schoolInfo.schoolType.equals("P") && hideClassTeacherAnnouncementAndMessage.equals("0")) {
                            if (position == 0) {
                                ((AnnouncementListFragment) self.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).updateHeaderViews(true);
                            } else {
                                ((AnnouncementListFragment) self.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).updateHeaderViews(false);
                            }
                        } else {
                            ((AnnouncementListFragment) self.pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).updateHeaderViews(true);
                        }
                    }
                }

                break;
            }
            case TYPE_ENOTICE: {
                // Same list reset as for announcements, but no empty view refresh.
                FragmentStatePagerAdapter pagerAdapter = ((ENoticeViewPagerFragment) this.fragment).pagerAdapter;
                ViewPager viewPager = (ViewPager) this.target;
                // Restores the unfiltered list of the current page
                NoticeListAdapter adapter =
                        ((NoticeListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).noticeAdapter;
                if (adapter != null) {
                    ArrayList items            = adapter.items;
                    ArrayList originalNotices  = adapter.allItems;
                    if (items.size() != originalNotices.size()) {
                        items.clear();
                        items.addAll(originalNotices);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default: { // homework
                HomeworkPagerFragment self = (HomeworkPagerFragment) this.fragment;
                // The choose item is visible only on page 1, and showChooseItem on the owner
                // mirrors that choice. If the menu has no choose_hw item, only the flag changes.
                Menu menu           = (Menu) this.target;
                try {
                    MenuItem menuItem = menu.findItem(R.id.choose_hw);
                    if (position == 1) {
                        if (menuItem != null) menuItem.setVisible(true);
                        self.showChooseItem = true;
                    } else {
                        if (menuItem != null) menuItem.setVisible(false);
                        self.showChooseItem = false;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Restores the unfiltered list of the current page
                HomeworkAdapter adapter =
                        ((HomeworkFragment) self.pagerAdapter.instantiateItem(self.viewPager, self.viewPager.getCurrentItem())).adapter;

                // Puts back the unfiltered homework list only when a filter left fewer or
                // different-sized items.
                if (adapter != null) {
                    ArrayList items           = adapter.items;
                    ArrayList originalNotices = adapter.allItems;
                    if (items.size() != originalNotices.size()) {
                        items.clear();
                        items.addAll(originalNotices);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

}
