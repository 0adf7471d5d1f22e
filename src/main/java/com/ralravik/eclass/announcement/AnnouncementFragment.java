/*
 * Hosts a three-tab announcement screen. onCreate reads the account and student ids from the
 * arguments, loads the account and its school from the local database and caches the tab title
 * strings. onCreateOptionsMenu builds the search action view, and onCreateView wires the ViewPager
 * to an AnnouncementPagerAdapter and an AnnouncementPageListener. Both of those read this
 * fragment's public fields back through their owner reference. So onCreate has to fill those
 * fields before the view is built or any page title or page change is handled.
 */
package com.ralravik.eclass.announcement;

import app.background.FocusChangeHandler;

import app.holder.SearchViewListener;

import app.model.AccountInfo;
import app.model.SchoolInfo;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import app.view.tree.TaggedWrapper;

import app.net.ToolbarHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

public class AnnouncementFragment extends Fragment {

    /**
     * Filled from the fragment arguments in onCreate; AnnouncementPagerAdapter.getItem copies them
     * into every page's arguments.
     */
    public int accountId, studentId;
    public MyApplication app;
    public MenuItem searchMenuItem;
    public SchoolInfo schoolInfo;
    public ViewPager viewPager;
    public EClassDatabase database;
    public SurveyDao surveyDao;
    public SearchView searchView;
    public AnnouncementPagerAdapter pagerAdapter;
    /**
     * Read by AnnouncementPageListener whenever a page is selected: true applies pin sort to the
     * newly shown page, false applies date sort.
     */
    public Boolean topFirst = true;
    /**
     * Set once in onCreate; AnnouncementPagerAdapter.getPageTitle picks from these by school type
     * and school flag.
     */
    public String	schoolNewsTitle, classTeacherNewsTitle, classTeacherMessageTitle,
            readTitle, unreadTitle, allTitle;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments both ids keep their default 0, and getInt also yields 0 for a key that
        // is absent.
        Bundle b = getArguments();
        if (b != null) {
            this.accountId	= b.getInt("AppAccountID");
            this.studentId	= b.getInt("AppStudentID");
        }

        Activity activity   = getActivity();
        this.app            = (MyApplication) activity.getApplicationContext();
        this.database       = new EClassDatabase(this.app);
        // The school code of this account selects the SchoolInfo that decides the toolbar title,
        // the tab titles and the school flags read later.
        AccountInfo account = this.database.getAccount(this.accountId);
        this.schoolInfo		= this.database.getSchoolByCode(account.schoolCode);
        // Shared with the adapter and page listener, which use it to look up per-school flags by
        // school code.
        this.surveyDao		= new SurveyDao(this.app, 1);

        // tab titles
        this.schoolNewsTitle			= getString(R.string.school_news_message);
        this.classTeacherNewsTitle		= getString(R.string.class_teacher_news);
        this.classTeacherMessageTitle	= getString(R.string.class_teacher_message);
        this.allTitle					= getString(R.string.all);
        this.readTitle					= getString(R.string.read);
        this.unreadTitle				= getString(R.string.unread);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // searchMenuItem and searchView are only set once the menu is created; the page listener
        // uses both to reset the search on every swipe.
        inflater.inflate(R.menu.school_announcement_menu_item, menu);
        this.searchMenuItem = menu.findItem(R.id.search_announcement);
        this.searchMenuItem.setActionView(R.layout.school_search_view);
        RelativeLayout container = (RelativeLayout) this.searchMenuItem.getActionView();
        this.searchView = container.findViewById(R.id.search_view);
        this.searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
        // Gives the keyboard a Done action in place of the default search action.
        this.searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        SearchView.SearchAutoComplete nativeView = this.searchView.findViewById(R.id.search_src_text);

        nativeView.setHintTextColor(this.app.getResources().getColor(R.color.white, null));
        nativeView.setHint(getString(R.string.search));
        nativeView.setCursorVisible(true);

        // Query text, query focus and expand/collapse events are each passed to a helper listener
        // that holds this fragment.
        searchView.setOnQueryTextListener(new TaggedWrapper(this, 18));
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 4));
        this.searchMenuItem.setOnActionExpandListener(new SearchViewListener(this, 3));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_announcement_view_pager, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        this.viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);

        // Two specific school codes get the efolder title; every other school gets the school news
        // title.
        toolbar.setTitle(this.schoolInfo.schoolCode.equals("216003") || this.schoolInfo.schoolCode.equals("SIS_UAT") ? getString(R.string.efolder) : getString(R.string.school_news));
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        // Type 0 puts the adapter in announcement mode. The child fragment manager makes each page
        // a child of this fragment, so the page's getParentFragment returns it.
        this.pagerAdapter	= new AnnouncementPagerAdapter(this, getChildFragmentManager(), 0);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Type 0 makes the listener cast this fragment as the announcement owner and use the
        // ViewPager as its target.
        this.viewPager.addOnPageChangeListener(new AnnouncementPageListener(this, this.viewPager, 0));
        // Tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(this.viewPager);

        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home (menu) icon opens the navigation drawer; the host activity must
            // be a MainActivity for this cast.
            case android.R.id.home:
                ((MainActivity) getActivity()).openDrawer();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // Runs on every resume so the drawer highlights this screen again after returning from
        // another one.
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(2, 0);
    }
}
