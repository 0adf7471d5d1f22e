/*
 * Supplies WebPageFragment's hooks for the cross-boundary school coach page. It gives a title
 * string, a navigation index and the key crossBoundarySchoolCoachesUrl for the page's address. It
 * also builds a WebChromeHandler and an AttachmentDownloadListener, each bound to this fragment
 * and given its own fixed integer, for the page's WebView.
 */
package com.ralravik.eclass.schoolbus;

import android.webkit.WebChromeClient;
import android.webkit.DownloadListener;

import com.ralravik.eclass.R;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;
import webpage.WebPageFragment;

/**
 * The cross-boundary school coach module (crossBoundarySchoolCoaches): the student's coach page.
 */
public class SchoolBusFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_school_bus;
    }

    @Override
    public int navIndex() {
        return 5;
    }

    @Override
    public String urlKey() {
        return "crossBoundarySchoolCoachesUrl";
    }

    @Override
    public WebChromeClient chromeClient() {
        return new WebChromeHandler(this, 27);
    }

    @Override
    public DownloadListener downloadListener() {
        // A new listener is made on each call, so no download state is shared between views.
        return new AttachmentDownloadListener(this, 16);
    }
}
