/*
 * Supplies WebPageFragment's hooks for the swimming gala page. It gives a title string, a
 * navigation index and the key swimmingGalaUrl. Unlike the pages that use WebChromeHandler, it
 * supplies a WebChromeClientImpl. Its AttachmentDownloadListener gets a fixed integer of its own.
 */
package com.ralravik.eclass.swimmingGala;

import android.webkit.WebChromeClient;
import android.webkit.DownloadListener;

import com.ralravik.eclass.R;

import app.loading.WebChromeClientImpl;
import app.valrivo.AttachmentDownloadListener;
import webpage.WebPageFragment;

/**
 * The swimming gala module (swimmingGala): the student's swimming gala page.
 */
public class SwimmingGalaFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_swimming_gala;
    }

    @Override
    public int navIndex() {
        return 46;
    }

    @Override
    public String urlKey() {
        return "swimmingGalaUrl";
    }

    @Override
    public WebChromeClient chromeClient() {
        return new WebChromeClientImpl(this, 1);
    }

    @Override
    public DownloadListener downloadListener() {
        return new AttachmentDownloadListener(this, 17);
    }
}
