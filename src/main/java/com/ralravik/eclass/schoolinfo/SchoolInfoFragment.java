/*
 * Supplies WebPageFragment's hooks for the school information page: a title string, a navigation
 * index, the key schoolInfoUrl and a WebChromeHandler. It has no downloadListener override, so the
 * base class's own behaviour for that hook applies.
 */
package com.ralravik.eclass.schoolinfo;

import android.webkit.WebChromeClient;

import com.ralravik.eclass.R;

import app.valrivo.WebChromeHandler;
import webpage.WebPageFragment;

/**
 * The school information module (schoolInfo): the school's information page for the student.
 */
public class SchoolInfoFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_school_info;
    }

    @Override
    public int navIndex() {
        return 25;
    }

    @Override
    public String urlKey() {
        return "schoolInfoUrl";
    }

    @Override
    public WebChromeClient chromeClient() {
        return new WebChromeHandler(this, 28);
    }
}
