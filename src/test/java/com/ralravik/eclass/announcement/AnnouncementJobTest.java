/*
 * Drives the announcement screen through the main activity: it opens it from the drawer, checks
 * the labels of its three tabs, and reads the rows of the school-news and class pages. It then
 * filters the school page through the pager's search view and taps a row to see which URL the web
 * view loads from the test server. Every check reads the pager's fields after AppStart.idle, so
 * each action is followed by an idle before its result is read. Screens are saved only when the
 * "screens" system property is set.
 */
package com.ralravik.eclass.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Announcements from the drawer: the seed child 2001 (3A) of parent1 at Harbour View Primary
 * School, whose school shows the class teacher tabs.
 */
public class AnnouncementJobTest extends MainScreenTest {

    /** The titles the list rows show. */
    private static List<String> rows(ListView list) {
        // Only the list's current child views are read, not the adapter, so the result holds the
        // rows that are laid out on screen.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_announcement_item_title);
            // Children without a title view, or with a hidden one, are skipped, so these rows
            // never add blank entries.
            if (title != null && title.isShown()) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void schoolNewsListsSearchesAndOpens() throws Exception {
        // The cast fails at once if the drawer item shows any other fragment.
        AnnouncementFragment pager = (AnnouncementFragment) openItem(R.id.nav_announcement, 3000);

        TabLayout tabs = pager.getView().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.school_news_message), String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals(main.getString(R.string.class_teacher_news), String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(main.getString(R.string.class_teacher_message), String.valueOf(tabs.getTabAt(2).getText()));

        // School news, the pinned one first.
        AnnouncementListFragment page = (AnnouncementListFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 0);
        // The order is the one the server sends, with the pinned announcement first and then the
        // others.
        assertEquals(Arrays.asList("School closed for the winter holiday", "Christmas concert in the school hall",
                "New library opening hours"), rows(page.listView));
        // The screenshot is taken only on request, so ordinary runs write no files.
        if (System.getProperty("screens") != null) StartApp.save(main, "announcement_school_news");

        // The class tab holds 3A's class announcement.
        pager.viewPager.setCurrentItem(1);
        // The idle lets the class page load after the tab switch, before its rows are read.
        AppStart.idle(1000);
        AnnouncementListFragment classPage = (AnnouncementListFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 1);
        assertEquals(Arrays.asList("3A class photo day"), rows(classPage.listView));
        // The test goes back to the school page because the search checks below read that page's
        // adapter.
        pager.viewPager.setCurrentItem(0);
        AppStart.idle(1000);

        // A search of words with their space finds the title that holds them.
        pager.searchMenuItem.expandActionView();
        // Passing false leaves the query unsubmitted, so any filtering seen here comes from the
        // text change alone.
        pager.searchView.setQuery("library opening", false);
        AppStart.idle(1000);
        // Only one of the three school titles holds both words together, so the adapter keeps one
        // item.
        assertEquals(1, page.adapter.getCount());
        // A search that matches nothing empties the list and says so.
        pager.searchView.setQuery("sports day", false);
        AppStart.idle(1000);
        assertEquals(0, page.adapter.getCount());
        // The empty view's text is the no-search string, not a plain empty-list message.
        assertEquals(main.getString(R.string.no_search), ((TextView) page.emptyView.findViewById(R.id.empty_list_text)).getText().toString());
        assertTrue(page.emptyView.findViewById(R.id.empty_list_item).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "announcement_search_empty");
        // Clearing the query before collapsing the search view lets all three rows come back.
        pager.searchView.setQuery("", false);
        pager.searchMenuItem.collapseActionView();
        AppStart.idle(1000);
        assertEquals(3, rows(page.listView).size());

        // Opening the second row shows its page.
        View row = page.listView.getChildAt(2);
        // The click goes through the list's item-click path, with the row view, position 2 and
        // that position's id.
        page.listView.performItemClick(row, 2, page.listView.getItemIdAtPosition(2));
        AppStart.idle(2000);
        AnnouncementWebViewFragment shown = (AnnouncementWebViewFragment) shown();
        // The expected URL is built on the test server's base URL and carries the announcement ID
        // 102 and the English parLang.
        assertEquals(app.server.baseUrl() + "/hvps/page/announcement.php?ID=102&parLang=en",
                shadowOf(shown.webView).getLastLoadedUrl());
        if (System.getProperty("screens") != null) StartApp.save(main, "announcement_page");
    }
}
