/*
 * Shows a student's monthly attendance records as a swipeable pager of 13 monthly pages, the last
 * of which is the current month. onCreate reads the account, student and session from MainActivity
 * and records the current year and month. onCreateView builds the pager, opens the current month,
 * and then calls initializeContent, which prunes stored data and asks the current page to fetch
 * from the server when nothing is stored. The refresh button and the today menu item both act on
 * the current month.
 */
package com.ralravik.eclass.galmevo;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.GalmeVoSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.Calendar;

public class GalmeVoFragment extends Fragment implements
		RefreshActionItem.RefreshActionListener
{
	/**
	 * Static and public, so every instance shares it. onCreate sets it to true each time the
	 * fragment is created.
	 */
	public static boolean loadFirstTime;
	private static final String KEY_YEAR = "Year";
	private static final String KEY_MONTH = "Month";

	private MyApplication applicationContext;
	private GalmeVoSQLiteHandler mGalmeVoSQLiteHandler;

	private View fragmentView;
	public ViewPager viewPager;
	private GalmeVoPagerAdapter pagerAdapter;

	/**
	 * currentMonth is zero-based, as Calendar.MONTH returns it. Both values are captured once in
	 * onCreate.
	 */
	private int appAccountID, appStudentID, currentMonth, currentYear;
	private String sessionID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The later casts need the host activity to be MainActivity, or they throw
		// ClassCastException.
		applicationContext = (MyApplication) getActivity()
				.getApplicationContext();
		mGalmeVoSQLiteHandler = new GalmeVoSQLiteHandler(
				applicationContext);

		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		sessionID = MyApplication.getSessionId(appAccountID, applicationContext);

		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);

		loadFirstTime = true;
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.fragment_galmevo,
				container, false);

		viewPager = (ViewPager) fragmentView.findViewById(R.id.pager);
		pagerAdapter = new GalmeVoPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Position 12 is the last of the 13 pages and maps to the current month.
		viewPager.setCurrentItem(12, true);

		initializeContent();

		return fragmentView;
	}

	private void initializeContent()
	{
		// Passes the same 13-month span that the pager shows, anchored at the month captured in
		// onCreate.
		mGalmeVoSQLiteHandler.removeOutdatedData(currentYear, currentMonth,
				13);
		int galmeVoRecordCount = mGalmeVoSQLiteHandler
				.getGalmeVoRecordCount(appStudentID);

		// The server is queried only when nothing is stored for this student. This must run after
		// setAdapter and setCurrentItem so that the current page is position 12.
		if (galmeVoRecordCount == 0)
		{
			getCurrentChildFragmentInViewPager()
					.getMonthlyGalmeVoFromServer(appStudentID,
							applicationContext, currentYear, currentMonth,
							sessionID, 13, null);
		}
	}

	public GalmeVoContentFragment getCurrentChildFragmentInViewPager()
	{
		// instantiateItem returns the fragment already held for this position or builds one
		// through getItem, so the cast holds only while getItem returns
		// GalmeVoContentFragment.
		return (GalmeVoContentFragment) pagerAdapter.instantiateItem(
				viewPager, viewPager.getCurrentItem());
	}

	public void updateViewPager()
	{
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefreshButtonClick(RefreshActionItem sender)
	{
		// Always reloads the current month from onCreate, even if the user has swiped to an
		// earlier page.
		getCurrentChildFragmentInViewPager().getMonthlyGalmeVoFromServer(
				appStudentID, applicationContext, currentYear, currentMonth,
				sessionID, 13, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// On API 15 and below, call onPrepareOptionsMenu here so the galmevo group is made
		// visible.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		menu.setGroupVisible(R.id.galmevo, true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.galmevo_today:
			// Jumps back to the current month's page.
			viewPager.setCurrentItem(12, true);
			break;
		default:
			break;
		}

		// The superclass result is returned even for the today item.
		return super.onOptionsItemSelected(item);
	}

	private class GalmeVoPagerAdapter extends FragmentStatePagerAdapter
	{
		public GalmeVoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Offsets today by position - 12 months, and Calendar.add rolls the year. If the current
		 * month is January, position 11 gives December of the previous year.
		 */
		private Calendar getCalendar(int position)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, position - 12);
			return calendar;
		}

		@Override
		public GalmeVoContentFragment getItem(int position)
		{
			int year = getCalendar(position).get(Calendar.YEAR);
			int month = getCalendar(position).get(Calendar.MONTH);

			Bundle arguments = new Bundle();
			arguments.putInt(KEY_YEAR, year);
			arguments.putInt(KEY_MONTH, month);

			GalmeVoContentFragment galmeVoContentFragment = new GalmeVoContentFragment();
			galmeVoContentFragment.setArguments(arguments);
			return galmeVoContentFragment;
		}

		@Override
		public int getCount()
		{
			// Twelve earlier months plus the current one.
			return 13;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			int year = getCalendar(position).get(Calendar.YEAR);
			// Adding 1 turns the zero-based month into 1 to 12, so December gives a title starting
			// with "12/".
			int month = getCalendar(position).get(Calendar.MONTH) + 1;
			return month + "/" + year;
		}
	}

}
