/*
 * Opens eNotice from the drawer and checks the pager's two tabs, the notices each lists, the page
 * a notice opens, and what signing does. titles reads a tab's shown row titles, openNotices opens
 * the pager, and open taps a row on the first tab and returns the web page fragment shown next.
 * Both tests build on these helpers in that order.
 */
package com.ralravik.eclass.enotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** eNotice from the drawer: the notices of the seed child 2001 (3A) of parent1. */
public class ENoticeJobTest extends MainScreenTest {

    /** The titles the rows of a tab show. */
    private static Set<String> titles(ENoticeViewPagerFragment pager, int tab) {
        // The adapter's fragment for that tab; only its attached rows are read.
        ListView list = ((NoticeListFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, tab)).listView;
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_enotice_item_title);
            // isShown also checks the ancestors' visibility; a set makes row order irrelevant and
            // collapses duplicates.
            if (title != null && title.isShown()) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Picks eNotice in the drawer as a tap does. */
    private ENoticeViewPagerFragment openNotices() {
        return (ENoticeViewPagerFragment) openItem(R.id.nav_enotice, 3000);
    }

    /** Taps the notice of that title on the first tab; returns the page it opens. */
    private ENoticeWebViewFragment open(ENoticeViewPagerFragment pager, String notice) {
        ListView list = ((NoticeListFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 0)).listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_enotice_item_title);
            if (title == null || !title.getText().toString().equals(notice)) continue;
            // Child index plus the first visible position gives the adapter position: with
            // position 2 first on screen, child 1 is position 3.
            int position = list.getFirstVisiblePosition() + i;
            // Fires the list's item click listener as a tap would.
            list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            AppStart.idle(2000);
            return (ENoticeWebViewFragment) shown();
        }
        // Reached when no attached row has that title.
        throw new AssertionError(notice + " not listed");
    }

    @Test
    public void noticeListShowsTheChildsNoticesAndOpensOne() throws Exception {
        ENoticeViewPagerFragment pager = openNotices();
        TabLayout tabs = pager.getView().findViewById(R.id.tabs);
        assertEquals(main.getString(R.string.all), String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals(main.getString(R.string.tobesignedtitle), String.valueOf(tabs.getTabAt(1).getText()));

        // The to-be-signed tab holds the unsigned notice; back on the first tab all are listed.
        pager.viewPager.setCurrentItem(1);
        AppStart.idle(1000);
        assertEquals(Collections.singleton("Winter holiday activity consent"), titles(pager, 1));
        pager.viewPager.setCurrentItem(0);
        AppStart.idle(1000);
        assertEquals(new HashSet<>(Arrays.asList("Winter holiday activity consent", "Parent-teacher meeting reply slip")), titles(pager, 0));
        if (System.getProperty("screens") != null) StartApp.save(main, "enotice_list");

        ENoticeWebViewFragment shown = open(pager, "Winter holiday activity consent");
        String loaded = shadowOf(shown.webView).getLastLoadedUrl();
        // The time parameter changes between runs, so only the prefix, with notice ID 201, is
        // checked.
        assertTrue(loaded, loaded.startsWith(app.server.baseUrl() + "/hvps/page/notice.php?ID=201&parLang=en&time="));
        if (System.getProperty("screens") != null) StartApp.save(main, "enotice_page");
    }

    @Test
    public void signingOnThePageClosesItAndTheNoticeIsNoLongerToBeSigned() throws Exception {
        ENoticeWebViewFragment page = open(openNotices(), "Winter holiday activity consent");
        // The page's Sign link, as the web view follows it: the school answers with its
        // sign-complete page, which the app catches.
        HttpURLConnection sign = (HttpURLConnection) new URL(shadowOf(page.webView).getLastLoadedUrl() + "&Sign=1").openConnection();
        sign.setInstanceFollowRedirects(false);
        assertEquals(302, sign.getResponseCode());
        String complete = sign.getHeaderField("Location");
        // The WebView client must claim the sign-complete URL, which closes the page.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, complete));
        AppStart.idle(3000);

        // After the catch the pager is shown again.
        ENoticeViewPagerFragment pager = (ENoticeViewPagerFragment) shown();
        pager.viewPager.setCurrentItem(1);
        AppStart.idle(1000);
        // With the notice signed, the to-be-signed tab lists nothing.
        assertEquals(Collections.emptySet(), titles(pager, 1));
    }
}
