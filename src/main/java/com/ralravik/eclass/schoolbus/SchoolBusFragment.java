package com.ralravik.eclass.schoolbus;

import com.ralravik.eclass.R;

import webpage.WebPageFragment;

/**
 * The cross-boundary school coach module (crossBoundarySchoolCoaches): the student's coach page.
 */
public class SchoolBusFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.a3_nav_school_bus;
    }

    @Override
    public int navIndex() {
        return 5;
    }

    @Override
    public String urlKey() {
        return "crossBoundarySchoolCoachesUrl";
    }
}
