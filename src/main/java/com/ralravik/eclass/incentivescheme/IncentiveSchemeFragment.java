package com.ralravik.eclass.incentivescheme;

import com.ralravik.eclass.R;

import webpage.WebPageFragment;

/**
 * The incentive scheme module (incentiveScheme): the student's incentive scheme page.
 */
public class IncentiveSchemeFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_incentive_scheme;
    }

    @Override
    public int navIndex() {
        return 27;
    }

    @Override
    public String urlKey() {
        return "incentiveSchemeUrl";
    }
}
