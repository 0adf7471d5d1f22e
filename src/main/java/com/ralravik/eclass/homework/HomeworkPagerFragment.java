/*
 * Hosts three homework tabs in a ViewPager with a toolbar search field and a filter popup.
 * onCreate reads the account and student ids and the tab titles. onCreateView builds the toolbar,
 * the pager and its adapter. onCreateOptionsMenu wires the search view and attaches a page
 * listener to viewPager, so it depends on onCreateView having set viewPager. onOptionsItemSelected
 * opens the drawer or shows the filter popup with the entry at currentTab highlighted.
 */
package com.ralravik.eclass.homework;

import app.background.FocusChangeHandler;

import app.holder.SearchViewListener;

import app.callback.MultiCallback;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.net.ToolbarHelper;
import app.view.tree.TaggedWrapper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementPageListener;
import com.ralravik.eclass.announcement.AnnouncementPagerAdapter;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

public class HomeworkPagerFragment extends Fragment {
    /**
     * Both are read from the arguments in onCreate and stay 0 when there are none.
     */
    public int accountId, studentId;
    /**
     * Index of the chosen filter; the popup tints the menu entry at this index, so it must stay
     * within 0 to 2 to match an entry.
     */
    public int currentTab = 0;
    public ViewPager viewPager;
    public String newTabTitle, dueTabTitle, historyTabTitle;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    /**
     * Read only while the menu is built, so a change shows up the next time onCreateOptionsMenu
     * runs.
     */
    public boolean showChooseItem = false;
    public AnnouncementPagerAdapter pagerAdapter;
    /**
     * Kept so that a rebuilt options menu can detach the previous listener before adding its own.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, neither onCreateOptionsMenu nor onOptionsItemSelected is called for
        // this fragment.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
        }
        newTabTitle = getString(R.string.new_homework);
        dueTabTitle = getString(R.string.due_homework);
        historyTabTitle = getString(R.string.history_homework);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.ehomework_menu_item, menu);
		if (showChooseItem) {
			menu.findItem(R.id.choose_hw).setVisible(true);
		}
        searchMenuItem = menu.findItem(R.id.search_ehomework);
        // The action view is a custom layout, and the SearchView is looked up inside it, so that
        // layout must contain R.id.search_view.
        searchMenuItem.setActionView(R.layout.school_search_view);
        RelativeLayout searchLayout = (RelativeLayout) searchMenuItem.getActionView();
        searchView = searchLayout.findViewById(R.id.search_view);
        searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The inner text field is reached through the AppCompat id so that its hint text, hint
        // colour and cursor can be set directly.
        SearchView.SearchAutoComplete searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.white, null));
        searchText.setHint(getString(R.string.search_homework));
        searchText.setCursorVisible(true);
        searchView.setOnQueryTextListener(new TaggedWrapper(this, 26));
		ViewPager.OnPageChangeListener viewPagerPageChangeListener = new AnnouncementPageListener(this, menu, 2);
		// Each menu rebuild creates a new listener bound to the new menu, and removing the old one
		// first keeps listeners from piling up on the pager.
		if (pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = viewPagerPageChangeListener;
		viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 6));
        searchMenuItem.setOnActionExpandListener(new SearchViewListener(this, 4));
        super.onCreateOptionsMenu(menu, inflater);
    }
	
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ehomework_view_pager, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        viewPager = rootView.findViewById(R.id.viewpager);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        toolbar.setTitle(R.string.ehomework);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        // Built with the child fragment manager, so the tab pages are owned by this fragment and
        // not by the activity.
        pagerAdapter = new AnnouncementPagerAdapter(this, getChildFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        // The tabs are created from the adapter, one for each page, and take their labels from its
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The navigation icon opens the drawer; the cast requires the host activity to be
        // MainActivity.
        if (itemId == android.R.id.home) {
            ((MainActivity) getActivity()).openDrawer();
            return true;
        } else if (itemId == R.id.choose_hw) {
            FragmentActivity activity = getActivity();
            // The popup is anchored to the view the activity holds for the choose_hw item, looked
            // up by id at the moment of the click.
            androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(activity, activity.findViewById(R.id.choose_hw));
            android.view.MenuInflater inflater = popup.getMenuInflater();
            android.view.Menu menu = popup.getMenu();
            inflater.inflate(R.menu.ehomework_todo_menu_item, menu);
            // Highlight the currently selected filter
            for (int i = 0; i < 3; i++) {
                    // Only the entry whose index equals currentTab is recoloured; for example,
                    // currentTab 1 tints the second entry over its whole title length. The loop
                    // assumes the popup menu holds at least three items.
                    if (currentTab == i) {
                        MenuItem menuItem = menu.getItem(i);
                        String originalTitle = menuItem.getTitle().toString();
                        SpannableString updatedTitle = new SpannableString(originalTitle);
                        updatedTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_color)),
                                0, updatedTitle.length(), 0);
                        menuItem.setTitle(updatedTitle);
                    }	
            }
            popup.setOnMenuItemClickListener(new MultiCallback(this, 11));
            // show() opens the popup at its anchor unless it is already showing.
            popup.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        // Running this on each resume marks the drawer entry again after the user returns from
        // another screen.
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(12, 0);
    }
}
