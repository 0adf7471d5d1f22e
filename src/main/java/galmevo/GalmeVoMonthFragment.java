/*
 * Shows one month of a student's attendance. onCreate reads the account, student, year and month
 * from the arguments and loads three per-account display settings. onCreateView fills a
 * pull-to-refresh list with that month's stored records and hides summary views according to those
 * settings. updateVisibility sets hasRecords from the student's stored present count, and
 * updateStatistics fills the summary counts from the first record, or with zeros if there are
 * none. GalmeVoLoadTask reads and writes the public fields listView, hasRecords, onTimeCount,
 * onTimeLabel and statisticsEnabled.
 */
package galmevo;

import app.epayment.MixedListAdapter;

import app.callback.MultiCallback;
import app.core.LeaveAttendanceDao;
import app.core.EClassDatabase;
import app.model.AttendanceRecord;
import app.model.LocalizedOption;
import app.model2.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class GalmeVoMonthFragment extends Fragment
{
	public PullToRefreshListView listView;
	public MixedListAdapter adapter;

	public View rootView, emptyFooter;

	public MyApplication app;
	public LocalizedOption account;

	public int accountId, studentId, year, month;
	public String accountKey;
	/**
	 * Passed to MixedListAdapter and refilled in place in onCreateView, so the adapter keeps the
	 * same list object.
	 */
	public ArrayList<AttendanceRecord> records;

	public TextView schoolDayCount, lateCount,
		outingCount, earlyLeaveCount, absentCount, onTimeCount;
	public TextView outingLabel, lateLabel, absentLabel, earlyLeaveLabel, onTimeLabel;

	public RelativeLayout chartContainer;

	public LeaveAttendanceDao dbHandler_;

	/**
	 * Set by updateVisibility, and by GalmeVoLoadTask when this fragment is the page it loads for.
	 */
	public boolean hasRecords;

	/**
	 * Compared with "1" (hide that status) and "0" (statistics off); any other value leaves the
	 * views shown.
	 */
	public String hideLateStatus, hideEarlyLeaveStatus, statisticsEnabled;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		if (arguments != null) {
			accountId = arguments.getInt("AppAccountID");
			studentId = arguments.getInt("AppStudentID");
			year = arguments.getInt("Year");
			month = arguments.getInt("Month");
		}
		dbHandler_ = new LeaveAttendanceDao(getActivity());


		app = (MyApplication)getActivity().getApplicationContext();

		accountKey = MyApplication.getSessionId(accountId, app);

		records = new ArrayList<AttendanceRecord>();

		// Inflated once and reused; updateStatistics attaches it when there are no records and
		// detaches it when there are.
		emptyFooter = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);

		// account must be non-null, because its remark and id are the keys for the three settings
		// below.
		this.account = new EClassDatabase(app).getParentByAccount(accountId);

		hideLateStatus = AppUtils.getStoredValue(app, "galmeVoHideLateStatus", account.remark, account.id);

		hideEarlyLeaveStatus = AppUtils.getStoredValue(app, "galmeVoHideEarlyLeaveStatus", account.remark, account.id);

		statisticsEnabled = AppUtils.getStoredValue(app, "galmeVoStatusStatisticsEnable", account.remark, account.id);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_galmevo_content_nochart, container, false);

		schoolDayCount = (TextView)rootView.findViewById(R.id.tv_galmevo_school_day);
		lateCount = (TextView)rootView.findViewById(R.id.tv_galmevo_late_count);
		outingCount = (TextView)rootView.findViewById(R.id.tv_galmevo_outing_count);
		earlyLeaveCount = (TextView)rootView.findViewById(R.id.tv_galmevo_earlyleave_count);
		absentCount = (TextView)rootView.findViewById(R.id.tv_galmevo_absent_count);
		onTimeCount = (TextView)rootView.findViewById(R.id.tv_galmevo_on_time_count);

		outingLabel = (TextView)rootView.findViewById(R.id.tv_galmevo_outing_text);
		absentLabel = (TextView)rootView.findViewById(R.id.tv_galmevo_absent_text);
		lateLabel = (TextView)rootView.findViewById(R.id.tv_galmevo_late_text);

		earlyLeaveLabel = (TextView)rootView.findViewById(R.id.tv_galmevo_earlyleave_text);
		onTimeLabel = (TextView)rootView.findViewById(R.id.tv_galmevo_on_time_text);

		chartContainer = (RelativeLayout)rootView.findViewById(R.id.rl_galmevo_chart_container);

		listView = (PullToRefreshListView)rootView.findViewById(R.id.lv_galmevo_listview);

		records.clear();
		// Reads only what is already stored; fresh data reaches the database through
		// GalmeVoLoadTask.
		records.addAll(dbHandler_.getAttendanceRecords(studentId, year, month));

		adapter = new MixedListAdapter(this, records);

		listView.setAdapter(adapter);

		listView.setPullLabel(getString(R.string.pull_to_refresh));
		listView.setRefreshingLabel(getString(R.string.refreshing));
		listView.setReleaseLabel(getString(R.string.release_to_refresh));
		listView.setOnRefreshListener(new MultiCallback(this, 16));

		if (hideLateStatus.equals("1"))
		{
			lateCount.setVisibility(View.GONE);
			lateLabel.setVisibility(View.GONE);
		}
		if (hideEarlyLeaveStatus.equals("1"))
		{
			earlyLeaveCount.setVisibility(View.GONE);
			earlyLeaveLabel.setVisibility(View.GONE);
		}

		// With statistics off, every count is hidden, including the on-time views, whatever the
		// two hide settings say, and the chart container is shrunk.
		if ( statisticsEnabled.equals("0") )
		{
			outingCount.setVisibility(View.GONE);
			outingLabel.setVisibility(View.GONE);
			absentCount.setVisibility(View.GONE);
			absentLabel.setVisibility(View.GONE);
			lateCount.setVisibility(View.GONE);
			lateLabel.setVisibility(View.GONE);
			earlyLeaveCount.setVisibility(View.GONE);
			earlyLeaveLabel.setVisibility(View.GONE);
			onTimeCount.setVisibility(View.GONE);
			onTimeLabel.setVisibility(View.GONE);
			try {
				ViewGroup.LayoutParams params = chartContainer.getLayoutParams();
				// 75dp converted to pixels
				params.height = (int) (75 * getContext().getResources().getDisplayMetrics().density + 0.5f);
				chartContainer.setLayoutParams(params);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		updateVisibility();
		updateStatistics();

		return rootView;
	}

	public final void updateStatistics()
	{
		if (records.size() > 0)
		{
			// The school day count is the number of stored records, so 20 records show "20".
			schoolDayCount.setText("" + records.size());

			AttendanceRecord record = records.get(0);

			// "#.#" keeps at most one decimal: 2.5 shows as "2.5" and 3.0 as "3".
			NumberFormat fmt = new DecimalFormat("#.#");

			lateCount.setText(fmt.format(record.lateCount));
			outingCount.setText(fmt.format(record.outingCount));
			earlyLeaveCount.setText(fmt.format(record.earlyLeaveCount));
			absentCount.setText(fmt.format(record.absentCount));
			if (record.presentCount < 0)
				onTimeCount.setText("");
			else
				onTimeCount.setText(fmt.format(record.presentCount));

			// Both checks assume the list always has one other footer, so a count of 2 means
			// emptyFooter is attached and 1 means it is not. This keeps the footer from being
			// added or removed twice.
			if (listView.getRefreshableView().getFooterViewsCount() == 2)
			{
				listView.getRefreshableView().removeFooterView(emptyFooter);
			}
		}
		else
		{
			if (listView.getRefreshableView().getFooterViewsCount() == 1)
				listView.getRefreshableView().addFooterView(emptyFooter, null, false);
			schoolDayCount.setText("0");
			lateCount.setText("0");
			outingCount.setText("0");
			earlyLeaveCount.setText("0");
			absentCount.setText("0");
			onTimeCount.setText("0");
		}
	}

	public final void updateVisibility()
	{
		// The on-time count is only available when present counts were stored.
		if (dbHandler_.getPresentCount(studentId) < 0) {
			hasRecords = false;
		} else {
			hasRecords = true;
		}
		// Acts only while the on-time label is hidden and statistics are on; once the label is
		// visible, this method never hides it again.
		if (onTimeLabel.getVisibility() == View.GONE
				&& !statisticsEnabled.equals("0")) {
			if (!hasRecords) {
				onTimeCount.setVisibility(View.GONE);
				onTimeLabel.setVisibility(View.GONE);
			} else {
				onTimeCount.setVisibility(View.VISIBLE);
				onTimeLabel.setVisibility(View.VISIBLE);
			}
		}
	}
}
