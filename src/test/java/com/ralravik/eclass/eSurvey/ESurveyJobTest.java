/*
 * Checks the eSurvey screens for the seed survey 401. Opening it from the drawer shows the survey
 * as pending, and tapping its row loads the survey page in a web view. Submitting is acted out by
 * asking the stub server for the page's submit URL directly and passing the redirect target to the
 * web view's client. After that the app returns to the survey list, which then shows the survey as
 * replied.
 */
package com.ralravik.eclass.eSurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** eSurvey from the drawer: the seed parent1's survey 401. */
public class ESurveyJobTest extends MainScreenTest {

    /** Picks eSurvey in the drawer as a tap does; returns its first tab. */
    private SurveyListFragment openSurveys() {
        SurveyPagerFragment pager = (SurveyPagerFragment) openItem(R.id.nav_esurvey, 3000);
        // Tab 0 is the list that holds the seed survey.
        return (SurveyListFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 0);
    }

    private static String status(SurveyListFragment page) {
        // Reads only the first row, the seed survey's.
        return ((TextView) page.recyclerView.getChildAt(0).findViewById(R.id.tv_esurvey_status)).getText().toString();
    }

    @Test
    public void surveyListShowsTheSurveyAndOpensIt() throws Exception {
        SurveyListFragment page = openSurveys();
        // The seed survey is the only row.
        assertEquals(1, page.recyclerView.getChildCount());
        View row = page.recyclerView.getChildAt(0);
        assertEquals("Parent survey on school lunch", ((TextView) row.findViewById(R.id.tv_esurvey_title)).getText().toString());
        assertEquals(main.getString(R.string.esurvey_pending_replied), status(page));
        if (System.getProperty("screens") != null) StartApp.save(main, "esurvey_list");

        row.performClick();
        AppStart.idle(2000);
        ESurveyWebViewFragment shown = (ESurveyWebViewFragment) shown();
        assertEquals(app.server.baseUrl() + "/hvps/page/survey.php?ID=401&parLang=en", shadowOf(shown.webView).getLastLoadedUrl());
        if (System.getProperty("screens") != null) StartApp.save(main, "esurvey_page");
    }

    @Test
    public void submittingOnThePageClosesItAndTheSurveyShowsReplied() throws Exception {
        openSurveys().recyclerView.getChildAt(0).performClick();
        AppStart.idle(2000);
        ESurveyWebViewFragment shown = (ESurveyWebViewFragment) shown();
        // The page's Submit link, as the web view follows it: the school answers with its
        // complete page, which the app catches.
        HttpURLConnection submit = (HttpURLConnection) new URL(shadowOf(shown.webView).getLastLoadedUrl() + "&Sign=1").openConnection();
        submit.setInstanceFollowRedirects(false);
        assertEquals(302, submit.getResponseCode());
        // Returning true means the app handles that URL itself instead of loading it.
        assertTrue(shadowOf(shown.webView).getWebViewClient().shouldOverrideUrlLoading(shown.webView, submit.getHeaderField("Location")));
        AppStart.idle(3000);

        // Handling the complete page takes the app back to the survey pager.
        SurveyPagerFragment pager = (SurveyPagerFragment) shown();
        assertEquals(main.getString(R.string.esurvey_replied), status((SurveyListFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 0)));
    }
}
