/*
 * Checks the drawer's web page modules on the main screen set up by MainScreenTest, from which
 * main, app and openItem come. Each test opens a module and searches the returned view tree for
 * its WebView. The table test compares the URL each module loads, and two tests feed a link to the
 * web view's client or download listener and check the intent that is started. The last test sets
 * the shadow's missing flag so CookieManager.getInstance throws, then expects a message in place
 * of a web view. The flag is static and shared by every test, so installWebView clears it after
 * each one.
 */
package com.ralravik.eclass.webmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.includes.file.PdfActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * The web page modules of the drawer: after the seed parent logs in, each item opens its screen,
 * whose web view loads the page the school gave at login for the seed child 2001 (3A), with the
 * app's language and the child added.
 */
@Config(shadows = WebModulesTest.WebViewProvider.class)
public class WebModulesTest extends MainScreenTest {

    /** CookieManager as a device has it; with no WebView installed, getInstance throws. */
    @Implements(CookieManager.class)
    public static class WebViewProvider extends ShadowCookieManager {
        /**
         * Static because getInstance is static and has no shadow instance to read a field from;
         * installWebView resets it.
         */
        static boolean missing;

        @Implementation
        protected static CookieManager getInstance() {
            // Throws the same exception type a device without WebView gives; otherwise it returns
            // Robolectric's usual instance.
            if (missing) throw new AndroidRuntimeException("No WebView installed");
            return ShadowCookieManager.getInstance();
        }
    }

    @After
    public void installWebView() {
        WebViewProvider.missing = false;
    }

    /** Picks the drawer item as a tap does and returns the screen it shows. */
    private View open(int itemId) {
        // Returns the root view of the opened screen, which webViewIn then searches.
        return openItem(itemId, 500).getView();
    }

    private static WebView webViewIn(View view) {
        // Searches depth first and returns the first WebView in child order, or null when there is
        // none, which the no-WebView test relies on.
        if (view instanceof WebView) return (WebView) view;
        // A view that is not a ViewGroup fails the instanceof check, so the loop body never runs
        // for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void eachModuleLoadsItsPageForTheChild() throws Exception {
        // Each expected URL is the server base, this path, the module path and the parent query,
        // and is compared as an exact string, so parameter order matters: parentConsultation puts
        // StudentID before parLang, and some modules add AppType=P. The last two items load fixed
        // pages not built from login data.
        String page = app.server.baseUrl() + "/hvps/home/eClassApp/";
        String parent = "/index.php?ParentID=1001";
        Object[][] modules = {
            {R.id.nav_iportfolio, page + "iPortfolio" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_esport, page + "eSports" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_eReportCardKG, page + "eReportCardKG" + parent + "&parLang=en&StudentID=2001&AppType=P"},
            {R.id.nav_incentive_scheme2, page + "incentiveSchemeGeneral" + parent + "&parLang=en&StudentID=2001&AppType=P"},
            {R.id.nav_parent_consultation, page + "parentConsultation" + parent + "&StudentID=2001&parLang=en&AppType=P"},
            {R.id.nav_elearning_timetable, page + "eLearningTimetable" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_eenrolment, page + "common/eEnrolment2021" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_incentive_scheme, page + "incentiveScheme" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_school_info, page + "schoolInfo" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_swimming_gala, page + "swimmingGala" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_physical_fitness, page + "physicalFitness" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_imail, page + "iMail" + parent + "&parLang=en&StudentID=2001"},
            {R.id.nav_technical_support, main.getString(R.string.technical_support_url)},
            {R.id.nav_parent_web, "https://parents.portal.example/en"},
        };
        // Every module is opened in turn on the same main screen; the resource entry name labels
        // failures and screenshot files.
        for (Object[] module : modules) {
            int itemId = (Integer) module[0];
            String name = main.getResources().getResourceEntryName(itemId);
            WebView webView = webViewIn(open(itemId));
            assertEquals(name, module[1], shadowOf(webView).getLastLoadedUrl());
            if (System.getProperty("screens") != null) StartApp.save(main, "web_" + name);
        }
        // The general incentive scheme is titled as the school names it.
        Toolbar toolbar = open(R.id.nav_incentive_scheme2).findViewById(R.id.toolbar);
        assertEquals("Reading Stars", String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void aPdfLinkOnTheReportCardOpensThePdfScreen() throws Exception {
        WebView webView = webViewIn(open(R.id.nav_eReportCardKG));
        String link = app.server.baseUrl() + "/hvps/home/pdf_viewer_module.php?FileID=7";
        // Drains earlier intents so the next one read comes from following the link.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the link is followed
        }
        // Calls the client's override as the WebView would on navigation; true means the app
        // handled the link by starting PdfActivity with the link in pdfUrl.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("pdfUrl"));
    }

    @Test
    public void anImailAttachmentLinkOpensTheAttachment() throws Exception {
        WebView webView = webViewIn(open(R.id.nav_imail));
        String link = app.server.baseUrl() + "/hvps/home/imail/attachment.php?MailID=31&PartID=2";
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the link is followed
        }
        // The web view hands a link that answers with a file to its download listener.
        shadowOf(webView).getDownloadListener().onDownloadStart(link, "Mozilla/5.0",
                "attachment; filename=\"timetable.pdf\"", "application/pdf", 2048);
        // The listener starts a VIEW intent with the link as its data, not the PDF screen used for
        // report card links.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
    }

    @Test
    public void withoutWebViewTheScreenSaysSo() throws Exception {
        // Set before the module opens so the screen's CookieManager call throws.
        WebViewProvider.missing = true;
        View screen = open(R.id.nav_iportfolio);
        assertNull(webViewIn(screen));
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar title is still set even though no web view was made.
        assertEquals("iPortfolio", String.valueOf(toolbar.getTitle()));
        // The screen's second child is a TextView whose message mentions WebView.
        assertTrue(((TextView) ((ViewGroup) screen).getChildAt(1)).getText().toString().contains("WebView"));
        if (System.getProperty("screens") != null) StartApp.save(main, "web_no_webview");
    }
}
