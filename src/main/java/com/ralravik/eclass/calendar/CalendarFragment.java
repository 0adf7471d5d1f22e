/*
 * Shows a calendar as pages in a ViewPager filled by MonthPagerAdapter, and refreshes that data
 * through DateEventService. onCreate reads the account, student and start page from the arguments,
 * builds the adapter and registers a receiver for the "refresh calendar" broadcast. onCreateView
 * then attaches the adapter and moves to the start page. The refresh action starts the service and
 * shows a spinner until the receiver rebuilds the pages. The pager, labels, ids and maps are
 * static, so they are shared at class level and a later fragment overwrites them.
 */
package com.ralravik.eclass.calendar;

import app.holder.NotificationHelper;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.calendar.MonthPagerAdapter;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.HashMap;

import app.core.TaskHolder;
import app.core.EClassDatabaseHelper;
import app.net.ToolbarHelper;

public class CalendarFragment extends Fragment implements ViewPager.OnPageChangeListener, RefreshActionItem.RefreshActionListener {

    /**
     * Static, so the receiver and other classes reach it without an instance; only the most
     * recently created view's pager is held here.
     */
    public static ViewPager pager;
    public MonthPagerAdapter adapter;
    public FragmentManager childFragmentManager = null;

    public static String yearLabel = "";
    public static String monthLabel = "";

    public static int accountId;
    public static int studentId;

    /**
     * Set back to zero by the receiver on every completed refresh, before the pages are rebuilt.
     */
    public static int pageOffset;

    public static HashMap eventMap;
    public static HashMap cycleDayMap;
    public static HashMap scheduleMap;

    /**
     * Page index opened first: 12 when arguments exist without ViewMonth, but it stays 0 when
     * there are no arguments at all.
     */
    public int viewMonth;

    public MyApplication app;
    public RefreshCalendarReceiver refreshReceiver;

    public RefreshActionItem refreshItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
            viewMonth = args.getInt("ViewMonth", 12);
        }
        app = (MyApplication) getActivity().getApplicationContext();
        refreshReceiver = new RefreshCalendarReceiver();

        Dialog dialog = new Dialog(getActivity(), R.style.CustomProgressDialog);

        TaskHolder.initializeInstance2(new EClassDatabaseHelper(getActivity()));

        // Localised labels are kept in static fields so code outside this fragment can read them
        // without a context.
        yearLabel = getResources().getString(R.string.calendar_year);
        monthLabel = getResources().getString(R.string.calendar_month);

        childFragmentManager = getChildFragmentManager();
        // The adapter is built here, before any view exists, so onCreateView only has to attach
        // it.
        adapter = new MonthPagerAdapter(childFragmentManager, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh calendar");
        // Android 14 and later need runtime receivers to declare whether they are exported, so on
        // those versions registration goes through NotificationHelper instead of the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationHelper.registerCalendarReceiver(getActivity(), refreshReceiver, filter);
        } else {
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calendar_menu_item, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_container, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        pager = view.findViewById(R.id.pager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            // Wide screens get a half-width pager, for example 2000 px gives 1000 px, while 1080
            // px keeps the full 1080.
            if (widthPixels > 1700) {
                pager.getLayoutParams().width = widthPixels / 2;
                pager.requestLayout();
            } else {
                pager.getLayoutParams().width = widthPixels;
                pager.requestLayout();
            }
        }
        toolbar.setTitle(R.string.calendar);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);


        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // Smooth-scrolls to the requested page; with the default of 12 this is the same page the
        // today action selects.
        pager.setCurrentItem(viewMonth, true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; doing it in onDestroy keeps the receiver alive as
        // long as the fragment, not just its view.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button assumes the host activity is MainActivity and opens its drawer.
        if (id == android.R.id.home) {

            ((MainActivity)getActivity()).openDrawer();

            return true;
        } else if(id == R.id.today) {
            // Jumps to page 12, the same index used as the default ViewMonth.
            pager.setCurrentItem(12);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment is registered as the page listener, but all three page callbacks do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem refreshMenuItem = menu.findItem(R.id.refresh_calendar);
        // The refresh menu entry's action view is a RefreshActionItem; it is kept in a field so
        // the receiver can stop its spinner later.
        refreshItem = (RefreshActionItem)refreshMenuItem.getActionView();

        refreshItem.setMenuItem(refreshMenuItem);
        refreshItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);

        refreshItem.setRefreshActionListener(this);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {

        // The spinner keeps running until RefreshCalendarReceiver calls showProgress(false) after
        // the service broadcasts.
        refreshItem.showProgress(true);

        // The extras AppAccountID, CurrentStudent and Flag are read by
        // DateEventService.onStartCommand; the flag here is "Refresh".
        Intent scheduleIntent = new Intent(getActivity(), DateEventService.class);
        scheduleIntent.putExtra("AppAccountID", accountId);
        scheduleIntent.putExtra("CurrentStudent", studentId);
        scheduleIntent.putExtra("Flag", "Refresh");
        getActivity().startService(scheduleIntent);

        Toast.makeText(app, app.getString(R.string.refreshing_calendar), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // change navigation drawer checked state
        ((MainActivity) getActivity()).setCheckedNavItem(11, 0);
    }


    /**
     * Inner and non-static, so it can replace the fragment's adapter and reach refreshItem and app
     * directly.
     */
    public class RefreshCalendarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pageOffset = 0;
            // The position is saved first because setting a new adapter resets the pager, and it
            // is restored afterwards.
            int currentItem = pager.getCurrentItem();
            // A fresh adapter, instead of a notify call, forces every month page to be recreated
            // and reread the stored data.
            adapter = new MonthPagerAdapter(childFragmentManager, 0);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentItem, true);

            refreshItem.showProgress(false);

            Toast.makeText(context, app.getString(R.string.calendar_refresh_complete), Toast.LENGTH_SHORT).show();

        }
    }
}
