/*
 * Supplies WebPageFragment's hooks for the physical fitness page. It gives a title string, a
 * navigation index and the key physicalFitnessUrl for the page's address. It also builds a
 * WebChromeHandler and an AttachmentDownloadListener, each tied to this fragment and given a fixed
 * integer, which is passed through unexplained.
 */
package com.ralravik.eclass.physicalFitness;

import android.webkit.WebChromeClient;
import android.webkit.DownloadListener;

import com.ralravik.eclass.R;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;
import webpage.WebPageFragment;

/**
 * The physical fitness module (physical_fitness): the student's fitness test page.
 */
public class PhysicalFitnessFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_physical_fitness;
    }

    @Override
    public int navIndex() {
        return 48;
    }

    @Override
    public String urlKey() {
        return "physicalFitnessUrl";
    }

    @Override
    public WebChromeClient chromeClient() {
        // Each call returns a new handler bound to this fragment rather than a shared one.
        return new WebChromeHandler(this, 26);
    }

    @Override
    public DownloadListener downloadListener() {
        return new AttachmentDownloadListener(this, 15);
    }
}
