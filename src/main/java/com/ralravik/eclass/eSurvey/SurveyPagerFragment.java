/*
 * Hosts the e-survey screen: a toolbar with a menu icon, and a ViewPager of survey tabs shown by a
 * TabLayout. onCreate reads the account and student ids from the arguments, does database lookups
 * and caches the three tab labels. onCreateView sets up the toolbar and binds an
 * AnnouncementPagerAdapter in mode 1 to the pager and tabs. SurveyListFragment children reach
 * pagerAdapter through getParentFragment to refresh every tab.
 */
package com.ralravik.eclass.eSurvey;

import app.model.BilingualEntry;

import app.core.EClassDatabase;

import app.net.ToolbarHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementPagerAdapter;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

public class SurveyPagerFragment
extends Fragment {
    public ViewPager viewPager;
    public MyApplication app;
    public AnnouncementPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public EClassDatabase dbHelper;
    public String allLabel;
    public String pendingLabel;
    public String repliedLabel;
    public int accountId;
    public int studentId;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the fragment gets no options-menu callbacks, and the home button would
        // never reach onOptionsItemSelected.
        this.setHasOptionsMenu(true);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.accountId = arguments.getInt("AppAccountID");
            this.studentId = arguments.getInt("AppStudentID");
        }
        this.app = (MyApplication) this.getActivity().getApplicationContext();
        this.dbHelper = new EClassDatabase(this.getActivity());
        this.dbHelper.getParentByAccount(this.accountId);
        // getStudent must return a row, because its remark is read for the school lookup on the
        // next line.
        BilingualEntry bilingualEntry = this.dbHelper.getStudent(this.studentId);
        this.dbHelper.getSchoolByCode(bilingualEntry.remark);
        // The labels are resolved once here, before onCreateView creates the pager adapter, which
        // is given this fragment.
        this.allLabel = this.getString(R.string.all);
        this.pendingLabel = this.getString(R.string.esurvey_pending_replied);
        this.repliedLabel = this.getString(R.string.esurvey_replied);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_esurvey_view_pager, viewGroup, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        toolbar.setTitle(this.app.getString(R.string.esurvey));
        ToolbarHelper.setupToolbar((AppCompatActivity) this.getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        ViewPager pager = this.viewPager;
        // The child fragment manager makes each tab a child of this fragment. That is why
        // getParentFragment inside a tab returns this pager fragment.
        this.pagerAdapter = new AnnouncementPagerAdapter(this, this.getChildFragmentManager(), 1);
        pager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(pager);
        return view;
    }

    /**
     * The home button, shown with a menu icon, opens the drawer through MainActivity instead of
     * navigating up.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            ((MainActivity) this.getActivity()).openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) this.getActivity()).setCheckedNavItem(47, 0);
    }

}
