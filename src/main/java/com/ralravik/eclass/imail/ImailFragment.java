package com.ralravik.eclass.imail;

import com.ralravik.eclass.R;

import webpage.WebPageFragment;

/**
 * The iMail module (iMail): the parent's school mailbox page.
 */
public class ImailFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.a3_nav_imail;
    }

    @Override
    public int navIndex() {
        return 33;
    }

    @Override
    public String urlKey() {
        return "iMailUrl";
    }
}
