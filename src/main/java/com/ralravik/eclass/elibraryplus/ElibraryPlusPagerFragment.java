/*
 * Hosts the eLibrary Plus tabs in a NonSwipeableViewPager, with tab clicks handled by
 * TabPageChangeListener. onCreate reads the account, student, origin flag and start page from the
 * arguments and looks up the stored reserve URL. onCreateView turns that URL into urlEmpty, a 0 or
 * 1 offset that the tab listener subtracts from tab positions, and then onViewCreated moves to the
 * start page. The home button opens the drawer or pops the back stack, depending on whether the
 * landing page put this fragment on the back stack.
 */
package com.ralravik.eclass.elibraryplus;

import androidx.fragment.app.FragmentManager;
import handlers.BatchActionHandler;
import app.core.EClassDatabase;
import app.model.BilingualEntry;
import paging.PageChangeHandler;
import app.search.SearchMenuItem;
import app.model2.AppUtils;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementPagerAdapter;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

public class ElibraryPlusPagerFragment extends Fragment {
    public NonSwipeableViewPager viewPager;
    public AnnouncementPagerAdapter pagerAdapter;

    public String bibliographyTitle, borrowedTitle, reservedTitle, penaltyTitle, elibUrl;

    public int accountId, studentId, initialPage = 0;
    public boolean fromLanding, hasUrl;
    public int urlEmpty;

    public SearchMenuItem menuHelper;
    public MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // get arguments
        Bundle extras = this.getArguments();
        if (extras != null) {
            accountId = extras.getInt("AppAccountID");
            studentId = extras.getInt("AppStudentID");
            fromLanding = extras.getBoolean("fromLanding");
            // Page defaults to 0 when the argument is absent. It is only applied in onViewCreated,
            // once the pager has its adapter.
            initialPage = extras.getInt("Page", 0);
        }

        application = (MyApplication) getActivity().getApplicationContext();
        EClassDatabase db = new EClassDatabase(application);
        BilingualEntry studentInfo = db.getStudent(studentId);
        BilingualEntry parInfo = db.getParent(accountId);

        // get url from db
        elibUrl = AppUtils.getStoredValue(application, "eLibPlusParentReserveUrl", studentInfo.remark, parInfo.id);

        bibliographyTitle = getString(R.string.book_bibliography);
        borrowedTitle = getString(R.string.borrowed);
        reservedTitle = getString(R.string.reserved);
        penaltyTitle = getString(R.string.penalty);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menuHelper stays null until the options menu is built, which is why the tab listener
        // checks it before use.
        menuHelper = new SearchMenuItem(menu, inflater, getActivity(), false,
                new BatchActionHandler(this, 25));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_elibrary_plus_view_pager, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        viewPager = (NonSwipeableViewPager) v.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);

        // With a URL, hasUrl is true and urlEmpty is 0; without one, urlEmpty is 1. For example,
        // with no URL the tab listener treats position 0 as the borrowed tab (1 - 1).
        hasUrl = !elibUrl.isEmpty();
        urlEmpty = (hasUrl ? 0 : 1);

        toolbar.setTitle(R.string.elib_plus);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();

        // fromLanding is true only when the landing page opened this pager with a back stack
        // entry. In that case the back arrow matches the pop in onOptionsItemSelected; otherwise
        // the menu icon matches the drawer.
        if (fromLanding)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        else
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        actionBar.setDisplayHomeAsUpEnabled(true);


        // The child fragment manager makes the tab pages belong to this fragment.
        pagerAdapter = new AnnouncementPagerAdapter(this, getChildFragmentManager(), 2);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new PageChangeHandler(this, 3));

        // The listener reads this fragment's urlEmpty and pagerAdapter, which are both set above.
        TabPageChangeListener tab1 = new TabPageChangeListener(this, viewPager);

        tabLayout.addOnTabSelectedListener(tab1);
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Not opened from the landing page: home opens the drawer and the event is consumed.
            if (!fromLanding) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.openDrawer();
                return true;
            } else {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                // With a back stack entry, the pop returns to the landing page and the event is
                // consumed. With an empty stack, or a pop that does nothing, it falls through to
                // super.
                if (fragmentManager.getBackStackEntryCount() > 0)
                    if (fragmentManager.popBackStackImmediate()) {
                        return true;
                    }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setCheckedNavItem(42, 0);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState){
        super.onViewCreated(rootView, savedInstanceState);

        // onViewCreated runs after onCreateView returns, so viewPager and its adapter already
        // exist; true asks for a smooth scroll to the page.
        viewPager.setCurrentItem(initialPage, true);
    }

}
