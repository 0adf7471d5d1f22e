package com.ralravik.eclass.swimmingGala;

import com.ralravik.eclass.R;

import webpage.WebPageFragment;

/**
 * The swimming gala module (swimmingGala): the student's swimming gala page.
 */
public class SwimmingGalaFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.a3_nav_swimming_gala;
    }

    @Override
    public int navIndex() {
        return 46;
    }

    @Override
    public String urlKey() {
        return "swimmingGalaUrl";
    }
}
