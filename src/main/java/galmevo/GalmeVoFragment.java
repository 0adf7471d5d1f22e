/*
 * Hosts a 13-page month pager of one student's attendance, where page 12 is the current month.
 * onCreate reads the account and student ids from the arguments, looks up the session key and
 * records the current year and month. onCreateView then builds the pager and toolbar, deletes
 * cached galmevo rows older than the 13-month window, and starts a 13-month GalmeVoLoadTask for
 * the visible page. The refresh button starts the same load, and the "today" menu item jumps back
 * to page 12. GalmeVoPagerAdapter reads accountId and studentId from this fragment, and
 * GalmeVoLoadTask reads its adapter after a full load.
 */
package galmevo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.core.TaskHolder;
import app.core.LeaveAttendanceDao;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.gms.internal.measurement.OutlinedHelpers;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.Calendar;

public class GalmeVoFragment extends Fragment implements com.manuelpeinado.refreshactionitem.RefreshActionItem.RefreshActionListener
{
	public View rootView;
	public ViewPager pager;
	public GalmeVoPagerAdapter adapter;

	public MyApplication app;

	/**
	 * Calendar.MONTH values, so 0-based (January is 0); both the cleanup query and the load task
	 * start from these.
	 */
	public int currentYear, currentMonth;

	public String accountKey;

	public int accountId, studentId;

	public LeaveAttendanceDao dbHandler;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		final Bundle arguments = getArguments();
		if (arguments != null) {
			accountId = arguments.getInt("AppAccountID");
			studentId = arguments.getInt("AppStudentID");
		}

		app = (MyApplication)getActivity().getApplicationContext();
		dbHandler = new LeaveAttendanceDao(app);

		// If no arguments were supplied, accountId is still 0 when the key is looked up.
		accountKey = MyApplication.getSessionId(accountId, app);

		final Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.galmevo_menu_item, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId == R.id.galmevo_today) {
			// Page 12 is the current month, because the adapter shifts each position by position -
			// 12 months.
			pager.setCurrentItem(12, true);
			return true;
		}
		if (itemId == android.R.id.home) {
			((MainActivity) getActivity()).openDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_galmevo, container, false);
		pager = (ViewPager)rootView.findViewById(R.id.pager);
		final Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
		adapter = new GalmeVoPagerAdapter(this, getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(12, true);
		toolbar.setTitle(R.string.galmevo);
		ToolbarHelper.setupToolbar((AppCompatActivity)getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

		// Drop cached rows older than the 13 months shown in the pager.
		int cutoffYear = currentYear;
		// Walks back 13 months to find the cutoff. Starting from month 2 of year Y, the loop ends
		// at month 1 of Y-1. The DELETE then removes every row up to that month, which keeps
		// months 2 of Y-1 through 2 of Y, the 13 pager pages.
		int cutoffMonth = currentMonth;
		// The database comes from TaskHolder and is stored in dbHandler's field; each open here is
		// matched by closeDatabase once the statement is done.
		dbHandler.database = TaskHolder.getInstance().openDatabase();
		for (int i = 0; i < 13; i++) {
			if (cutoffMonth == 0) {
				cutoffYear--;
				cutoffMonth = 11;
			} else {
				cutoffMonth--;
			}
		}
		// Month is compared in the same 0-based numbering as cutoffMonth.
		dbHandler.database.execSQL("DELETE FROM galmevo WHERE Year < " + cutoffYear
				+ " OR (Year = " + cutoffYear + " AND Month <= " + cutoffMonth + ")");
		TaskHolder.getInstance().closeDatabase();

		dbHandler.database = TaskHolder.getInstance().openDatabase();
		final String countQuery = OutlinedHelpers.prefixed(studentId, "SELECT COUNT(*) as Count FROM galmevo WHERE AppStudentID = ");
		final Cursor cursor = dbHandler.database.rawQuery(countQuery, null);
		if (cursor.moveToFirst()) {
			do {
				cursor.getInt(cursor.getColumnIndex("Count"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		TaskHolder.getInstance().closeDatabase();

		// instantiateItem returns the fragment already created for this position, or creates one
		// through getItem, so the task writes to the page being shown.
		GalmeVoMonthFragment currentPage = (GalmeVoMonthFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
		// A loadCount of 13 marks a full refresh: only then does GalmeVoLoadTask show its toast
		// and call notifyDataSetChanged on the pager.
		new GalmeVoLoadTask(currentPage, app, 13, studentId, currentYear, currentMonth, accountKey).execute();

		return rootView;
	}

	@Override
	public final void onRefreshButtonClick(RefreshActionItem sender)
	{
		// Uses currentYear and currentMonth rather than the shown page's month, so a refresh
		// reloads the whole 13-month window ending at the month set in onCreate.
		final GalmeVoMonthFragment currentPage = (GalmeVoMonthFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
		new GalmeVoLoadTask(currentPage, app, 13, studentId, currentYear, currentMonth, accountKey).execute();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		final MainActivity activity = (MainActivity)getActivity();
		// Runs on each resume, so the drawer selection is set again whenever the user returns to
		// this screen.
		activity.setCheckedNavItem(4, 0);
	}
}
