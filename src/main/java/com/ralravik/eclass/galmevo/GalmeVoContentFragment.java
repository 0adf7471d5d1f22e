/*
 * Shows one student's attendance for one month as summary counters plus a day-by-day list.
 * onCreate reads the year and month arguments, the IDs from the host MainActivity, the session ID
 * and two hide flags. onCreateView builds the counters and the pull-to-refresh list, then calls
 * refreshFromDB to show what local SQLite already holds. A pull, or an outside call to
 * getMonthlyGalmeVoFromServer, posts an encrypted request, stores each month it gets back, and on
 * success calls refreshFromDB again. refreshFromDB refills attendanceList in place; the adapter
 * shares that list and renders each day's morning and afternoon status.
 */
package com.ralravik.eclass.galmevo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.GalmeVoSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.GalmeVo;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalmeVoContentFragment extends Fragment {

	/**
	 * Preference keys for two per-user flags; a stored value of "1" hides late or early-leave
	 * information in both the counters and the rows.
	 */
	private static final String HIDE_LATE_STATUS_KEY = "galmeVoHideLateStatus";
	private static final String HIDE_EARLY_LEAVE_STATUS_KEY = "galmeVoHideEarlyLeaveStatus";

	/**
	 * Month is zero-based: the server reply is indexed with month + 1, and stepping back from 0
	 * wraps to 11.
	 */
	private int year;
	private int month;
	private int appAccountID;
	private int appStudentID;
	private String sessionID;
	
	private MyApplication applicationContext;
	private GalmeVoSQLiteHandler mGalmeVoSQLiteHandler;
	private AccountSQLiteHandler mAccountSQLiteHandler;
	/**
	 * Inflated once in onCreate so that refreshFromDB adds and removes the same view instance as
	 * the list becomes empty or not.
	 */
	private View noitem_footer_view;
	private View fragmentView;
	private TextView tv_schoolDayCount;
	private TextView tv_lateCount;
	private TextView tv_outingCount;
	private TextView tv_earlyLeaveCount;
	private TextView tv_absentCount;
	private TextView tv_lateCountText;
	private TextView tv_earlyLeaveCountText;
	private PullToRefreshListView listView;
	
	private GalmeVoAdapter galmeVoAdapter;
	/**
	 * The same list object is handed to the adapter, so it must be changed in place, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList<GalmeVo> attendanceList;
	
	/**
	 * Compared with "1" in onCreateView and getView; these must be non-null by then or those
	 * comparisons fail.
	 */
	private String hideLateStatusFlagValue;
	private String hideEarlyLeaveStatusFlagValue;
	
	/**
	 * Needs a MainActivity host, which supplies the account and student IDs. It also needs
	 * arguments holding "Year" and "Month", which Bundle.getInt returns as 0 when absent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGalmeVoSQLiteHandler = new GalmeVoSQLiteHandler(getActivity());
		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		
		this.year = getArguments().getInt("Year");
		this.month = getArguments().getInt("Month");
		
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		sessionID = MyApplication.getSessionId(appAccountID, applicationContext);
		
		attendanceList = new ArrayList<GalmeVo>();
		noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
		
		mAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		// The hide flags are stored per school code and user ID, so the parent record for this
		// account is looked up first.
		Parent parent = mAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		hideLateStatusFlagValue = GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext, HIDE_LATE_STATUS_KEY, parent.getSchoolCode(), parent.getUserID());
		hideEarlyLeaveStatusFlagValue = GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext, HIDE_EARLY_LEAVE_STATUS_KEY, parent.getSchoolCode(), parent.getUserID());

	}
	
	/**
	 * Runs after onCreate, so the flags, attendanceList and footer view it uses already exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		fragmentView = inflater.inflate(R.layout.fragment_galmevo_content_nochart, container, false);
		
		tv_schoolDayCount = (TextView) fragmentView.findViewById(R.id.tv_galmevo_school_day);
		tv_lateCount = (TextView) fragmentView.findViewById(R.id.tv_galmevo_late_count);
		tv_outingCount = (TextView) fragmentView.findViewById(R.id.tv_galmevo_outing_count);
		tv_earlyLeaveCount = (TextView) fragmentView.findViewById(R.id.tv_galmevo_earlyleave_count);
		tv_absentCount = (TextView) fragmentView.findViewById(R.id.tv_galmevo_absent_count);
		tv_lateCountText = (TextView) fragmentView.findViewById(R.id.tv_galmevo_late_text);
		tv_earlyLeaveCountText = (TextView) fragmentView.findViewById(R.id.tv_galmevo_earlyleave_text);
		
		listView = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_galmevo_listview);
		
		// Binding the shared attendanceList here lets later refreshFromDB calls update the list by
		// refilling it and calling notifyDataSetChanged.
		galmeVoAdapter = new GalmeVoAdapter(attendanceList);
		listView.setAdapter(galmeVoAdapter);
		
		listView.setPullLabel(getString(R.string.pull_to_refresh));
		listView.setRefreshingLabel(getString(R.string.refreshing));
		listView.setReleaseLabel(getString(R.string.release_to_refresh));
		// A pull stamps the current time as the last-updated label, then asks the server for just
		// this one month, with no action item. The pull indicator is cleared later in
		// refreshFromDB or in the failure branch.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
				String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
				
				getMonthlyGalmeVoFromServer(appStudentID, applicationContext, year, month, sessionID, 1, null);
			}
		});
		
		// Hides both the number and its caption so no empty label is left behind; getView applies
		// the same flags to each row.
		if(hideLateStatusFlagValue.equals("1")){
			tv_lateCount.setVisibility(View.GONE);
			tv_lateCountText.setVisibility(View.GONE);
		}
		
		if(hideEarlyLeaveStatusFlagValue.equals("1")){
			tv_earlyLeaveCount.setVisibility(View.GONE);
			tv_earlyLeaveCountText.setVisibility(View.GONE);
		}
		
		// Shows cached data at once without a network call; passing null means no progress spinner
		// is stopped and no completion toast is shown.
		refreshFromDB(null);
		
		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
	}
	
	/**
	 * Fetches numOfMonthRequired months, counting back from year/month, and stores them in SQLite.
	 * The parameters hide the fragment fields of the same names, so the task uses the caller's
	 * values. A count of 13 is treated as a full refresh: it shows progress, then rebuilds the
	 * parent's view pager. mRefreshActionItem may be null.
	 */
	public void getMonthlyGalmeVoFromServer(int appStudentID, MyApplication applicationContext, int year, int month, String sessionID, int numOfMonthRequired, RefreshActionItem mRefreshActionItem){
		new AsyncTask<Void, Void, Boolean>() {
			
			// These helpers are built when the task object is created, on the calling thread,
			// before execute runs.
			AESHandler mAESHandler = new AESHandler(applicationContext.getAESKey());
			JsonWriterHandler mJsonWriterHandler = new JsonWriterHandler();
			GalmeVoSQLiteHandler mGalmeVoSQLiteHandler = new GalmeVoSQLiteHandler(applicationContext);
			AccountSQLiteHandler mAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
			
			@Override
			protected void onPreExecute(){

				// Only the 13-month refresh shows the action-item spinner and a start toast;
				// single-month pulls rely on the list's own indicator.
				if(numOfMonthRequired == 13){
					if(mRefreshActionItem != null){
						mRefreshActionItem.showProgress(true);
					}
					Toast.makeText(applicationContext, applicationContext.getString(R.string.refreshing_galmevo), Toast.LENGTH_SHORT).show();	
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				// The student's school code selects the school record whose intranet URL receives
				// the request.
				Student student = mAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
				School school = mAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());

				JSONObject responseObject = new JSONObject();
				boolean httpSuccess = true;
				try{
					// Builds the request JSON from student, month range and session, encrypts it,
					// and posts it. Any protocol, IO or JSON error marks the attempt failed, so
					// nothing is parsed.
					JSONObject galmeVoRequestEncrypted = mAESHandler.EncodeInfo(mJsonWriterHandler.writeGalmeVoDetailsRequestJSON(student, year, month, sessionID, numOfMonthRequired).toString());
					responseObject = GlobalFunction.doHttpConnection(school.getIntranetURL() + "eclassappapi/index.php", galmeVoRequestEncrypted);
				}catch (ClientProtocolException e){
					e.printStackTrace();
					httpSuccess = false;
				}catch (IOException e){
					e.printStackTrace();
					httpSuccess = false;
				}catch (JSONException e){
					e.printStackTrace();
					httpSuccess = false;
				}

				// A null response is also skipped, but httpSuccess stays true in that case, so
				// onPostExecute still takes the success path and reloads from the database.
				if(httpSuccess && responseObject != null){

					JSONArray eventArray = new JSONArray();
					JSONObject decryptedResponse = mAESHandler.DecodeInfo(responseObject);

					GlobalFunction.showLog("i", "decryptedResponse", decryptedResponse.toString());

					// Walks backward one month per pass. For example, starting at month 5 with 13
					// months requested, it visits months 5 to 0 of this year, then 11 to 5 of the
					// previous year: 6 + 7 = 13 months, ending on the same month a year earlier.
					int thisYear = year;
					int thisMonth = month;
					for(int i = 0; i < numOfMonthRequired; i++){
						// Each month has its own try, so a month missing from the reply or holding
						// a bad field is logged and skipped while the other months are still
						// stored.
						try{
							
							// The reply is keyed by year, then by one-based month, which is why
							// thisMonth + 1 is used here while records and storage keep the
							// zero-based value.
							JSONObject resultObject = decryptedResponse.getJSONObject("Result");
							JSONObject monthObject = resultObject.getJSONObject("" + thisYear).getJSONObject("" + (thisMonth + 1));
							
							// The month's totals are copied onto every day record, so
							// refreshFromDB can read them back from any single row.
							int lateCount = monthObject.getInt("LateCount");
							int outingCount = monthObject.getInt("OutingCount");
							int earlyLeaveCount = monthObject.getInt("EarlyLeaveCount");
							int absentCount = monthObject.getInt("AbsentCount");
							JSONArray attendanceArray = monthObject.getJSONArray("MonthlyAttendance");
							
							ArrayList<GalmeVo> galmeVoList = new ArrayList<GalmeVo>();
							
							for(int j = 0; j < attendanceArray.length(); j++){
								JSONObject JSONEAttendance = attendanceArray.getJSONObject(j);
								int day = JSONEAttendance.getInt("DayNumber");
								int amStatus = JSONEAttendance.getInt("AMStatus");
								int pmStatus = JSONEAttendance.getInt("PMStatus");
								int leaveStatus = JSONEAttendance.getInt("LeaveStatus");
								String amTimeString = JSONEAttendance.getString("AMTimeString");
								String pmTimeString = JSONEAttendance.getString("PMTimeString");
								int amLateMinutes = JSONEAttendance.getInt("AMLateMinutes");
								int pmLateMinutes = JSONEAttendance.getInt("PMLateMinutes");
								GalmeVo thisGalmeVoRecord = new GalmeVo(appStudentID, thisYear, thisMonth, day, amStatus, pmStatus, leaveStatus, amTimeString, pmTimeString, amLateMinutes, pmLateMinutes, lateCount, outingCount, earlyLeaveCount, absentCount);
								galmeVoList.add(thisGalmeVoRecord);
							}
							
							// Saves the month under the same year, zero-based month and student
							// that refreshFromDB later queries.
							mGalmeVoSQLiteHandler.addMonthlyGalmeVo(galmeVoList, thisYear, thisMonth, appStudentID);
							
						}catch(JSONException e){
							e.printStackTrace();
						}

						// Steps to the previous month. From 0 it wraps to 11 and lowers the year,
						// so the next lookup uses the previous year's key.
						if(thisMonth > 0){
							thisMonth--;
						}else{
							thisMonth = 11;
							thisYear--;
						}
					}
				}

				// Reports only whether the connection worked. Months skipped by JSON errors do not
				// turn this into a failure.
				return httpSuccess;
			}

			// Runs on the UI thread. On success the spinner, pull indicator and toast are left for
			// refreshFromDB to finish after it reloads the stored rows.
			@Override
			protected void onPostExecute(Boolean httpSuccess) {
				
				if(httpSuccess){
					// getParentFragment must be an GalmeVoFragment whenever a 13-month refresh
					// is requested.
					if(numOfMonthRequired == 13){
						((GalmeVoFragment) getParentFragment()).updateViewPager();
					}
					refreshFromDB(mRefreshActionItem);
				}else{
					
					// The failure path must end the pull animation and spinner here, because
					// refreshFromDB, which normally does so, is not called.
					listView.onRefreshComplete();
					if(mRefreshActionItem != null){
						mRefreshActionItem.showProgress(false);
					}
					Toast.makeText(applicationContext, applicationContext.getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Reads this fragment's year/month for the current student on a background thread, then
	 * updates the list and counters on the UI thread. The argument is only used to stop its
	 * spinner and show a completion toast; it may be null.
	 */
	private void refreshFromDB(final RefreshActionItem mRefreshActionItem){
		
		new AsyncTask<Void, Void, Void>(){
			// Filled off the UI thread and copied into attendanceList only in onPostExecute, so
			// the adapter's list never changes during a background query.
			ArrayList<GalmeVo> newGalmeVoList = new ArrayList<GalmeVo>();
			@Override
			protected Void doInBackground(Void... params) {
				
				newGalmeVoList.addAll(mGalmeVoSQLiteHandler.getMonthlyGalmeVo(appStudentID, year, month));
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v){
				
				// Clear and addAll keep the list object the adapter holds; notifyDataSetChanged at
				// the end tells the view.
				attendanceList.clear();
				attendanceList.addAll(newGalmeVoList);
				if(attendanceList.size() > 0){
					
					// The school-day count is the number of stored day records, and the other
					// totals come from the first record, since every record of a month carries the
					// same totals.
					tv_schoolDayCount.setText("" + attendanceList.size());
					GalmeVo refererencGalmeVo = attendanceList.get(0);
					tv_lateCount.setText("" + refererencGalmeVo.getLateCount());
					tv_outingCount.setText("" + refererencGalmeVo.getOutingCount());
					tv_earlyLeaveCount.setText("" + refererencGalmeVo.getEarlyLeaveCount());
					tv_absentCount.setText("" + refererencGalmeVo.getAbsentCount());
					
					// Removes the empty-list footer only when two footers are present and adds it
					// only when one is, so repeated refreshes never add it twice or remove a
					// footer that isn't there.
					if(((ListView)listView.getRefreshableView()).getFooterViewsCount() == 2){
						((ListView)listView.getRefreshableView()).removeFooterView(noitem_footer_view);
					}
					
				}else{
					if(((ListView)listView.getRefreshableView()).getFooterViewsCount() == 1){
						((ListView)listView.getRefreshableView()).addFooterView(noitem_footer_view, null, false);
					}
					
					// With no records for the month, every counter is reset to 0 so values from an
					// earlier load don't linger.
					tv_schoolDayCount.setText("0");
					tv_lateCount.setText("0");
					tv_outingCount.setText("0");
					tv_earlyLeaveCount.setText("0");
					tv_absentCount.setText("0");
				}
				
				// Ends the pull-to-refresh animation after both a pull and an action-item refresh.
				listView.onRefreshComplete();
				
				// The completion toast appears only when an action item was passed, so startup
				// loads and list pulls stay silent.
				if(mRefreshActionItem != null){
					mRefreshActionItem.showProgress(false);
					Toast.makeText(applicationContext, applicationContext.getString(R.string.galmevo_refresh_complete), Toast.LENGTH_SHORT).show();
				}
				
				galmeVoAdapter.notifyDataSetChanged();
			}
		}.execute();
		
	}
	
	
	/**
	 * Renders the shared attendance list, one row per day. Rows are display-only, since isEnabled
	 * returns false for every position.
	 */
	private class GalmeVoAdapter extends BaseAdapter{

		private ArrayList<GalmeVo> attendanceList;
		
		public GalmeVoAdapter(ArrayList<GalmeVo> attendanceList){
			this.attendanceList = attendanceList;
		}
		
		@Override
		public boolean isEnabled(int position){
	        return false;
	    }
		
		@Override
		public int getCount() {
			return attendanceList.size();
		}

		@Override
		public GalmeVo getItem(int position) {
			return attendanceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Uses the view-holder pattern: new rows are inflated and their views cached in the tag,
		 * while recycled rows reuse the holder. Each visibility is therefore set explicitly in
		 * every branch, so a recycled row doesn't keep a status badge from a different day.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GalmeVoItemViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.galmevo_list_item, parent, false);

				viewHolder = new GalmeVoItemViewHolder();
				viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_galmevo_day);
				viewHolder.tv_am_time = (TextView) convertView.findViewById(R.id.tv_galmevo_am_time);
				viewHolder.tv_pm_time = (TextView) convertView.findViewById(R.id.tv_galmevo_pm_time);
				viewHolder.tv_am_late_status = (TextView) convertView.findViewById(R.id.tv_galmevo_am_late_status);
				viewHolder.tv_am_outing_status = (TextView) convertView.findViewById(R.id.tv_galmevo_am_outing_status);
				viewHolder.tv_am_earlyleave_status = (TextView) convertView.findViewById(R.id.tv_galmevo_am_earlyleave_status);
				viewHolder.tv_am_absent_status = (TextView) convertView.findViewById(R.id.tv_galmevo_am_absent_status);
				viewHolder.tv_pm_late_status = (TextView) convertView.findViewById(R.id.tv_galmevo_pm_late_status);
				viewHolder.tv_pm_outing_status = (TextView) convertView.findViewById(R.id.tv_galmevo_pm_outing_status);
				viewHolder.tv_pm_earlyleave_status = (TextView) convertView.findViewById(R.id.tv_galmevo_pm_earlyleave_status);
				viewHolder.tv_pm_absent_status = (TextView) convertView.findViewById(R.id.tv_galmevo_pm_absent_status);
				viewHolder.rl_am_late_minute_container = (RelativeLayout) convertView.findViewById(R.id.rl_galmevo_am_late_minute_container);
				viewHolder.tv_am_late_minute = (TextView) convertView.findViewById(R.id.tv_galmevo_am_late_minute);
				viewHolder.rl_pm_late_minute_container = (RelativeLayout) convertView.findViewById(R.id.rl_galmevo_pm_late_minute_container);
				viewHolder.tv_pm_late_minute = (TextView) convertView.findViewById(R.id.tv_galmevo_pm_late_minute);
				viewHolder.v_galmevo_separation = convertView.findViewById(R.id.v_galmevo_separation);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (GalmeVoItemViewHolder) convertView.getTag();
			}
			
			GalmeVo thisGalmeVo = getItem(position);

			viewHolder.tv_day.setText("" + thisGalmeVo.getDay());
			
			// The keywords "absent", "outing", "late" and "early leave" are shown as localized
			// strings; any other value, such as a clock time, is shown as given.
			String amTimeString;
			if(thisGalmeVo.getAmTimeString().equals("absent")){
				amTimeString = getString(R.string.absent);
			}else if(thisGalmeVo.getAmTimeString().equals("outing")){
				amTimeString = getString(R.string.outing);
			}else if(thisGalmeVo.getAmTimeString().equals("late")){
				amTimeString = getString(R.string.late);
			}else if(thisGalmeVo.getAmTimeString().equals("early leave")){
				amTimeString = getString(R.string.early_leave);
			}else{
				amTimeString = thisGalmeVo.getAmTimeString();
			}
			
			viewHolder.tv_am_time.setText(amTimeString);
			
			// Morning status picks the badge and text color: 0 normal, 1 absent, 2 late, 3 outing;
			// any other code renders like normal. The early-leave badges are not set here; the
			// leave-status switch below sets them.
			switch(thisGalmeVo.getAmStatus()){
			case 0: // normal
				viewHolder.rl_am_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_am_absent_status.setVisibility(View.GONE);
				viewHolder.tv_am_late_status.setVisibility(View.GONE);
				viewHolder.tv_am_outing_status.setVisibility(View.GONE);
				viewHolder.tv_am_time.setTextColor(getResources().getColor(R.color.black));
				
				break;
			case 2: // late
				// A negative late-minutes value hides the minutes box, while zero or more shows
				// the number.
				if(thisGalmeVo.getAmLateMinutes() >= 0){
					viewHolder.rl_am_late_minute_container.setVisibility(View.VISIBLE);
					viewHolder.tv_am_late_minute.setText("" + thisGalmeVo.getAmLateMinutes());	
				}else{
					viewHolder.rl_am_late_minute_container.setVisibility(View.GONE);
				}
				
				// The hide-late flag overrides the minutes check above, hiding both the badge and
				// the minutes box even when minutes were given.
				if(hideLateStatusFlagValue.equals("1")){
					viewHolder.tv_am_late_status.setVisibility(View.GONE);
					viewHolder.rl_am_late_minute_container.setVisibility(View.GONE);	
				}else{
					viewHolder.tv_am_late_status.setVisibility(View.VISIBLE);
				}	
				viewHolder.tv_am_absent_status.setVisibility(View.GONE);
				viewHolder.tv_am_outing_status.setVisibility(View.GONE);
				viewHolder.tv_am_time.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1: // absent
				viewHolder.rl_am_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_am_absent_status.setVisibility(View.VISIBLE);
				viewHolder.tv_am_late_status.setVisibility(View.GONE);
				viewHolder.tv_am_outing_status.setVisibility(View.GONE);
				viewHolder.tv_am_time.setTextColor(getResources().getColor(R.color.absent_color));
				break;
			case 3: // outing
				viewHolder.rl_am_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_am_absent_status.setVisibility(View.GONE);
				viewHolder.tv_am_late_status.setVisibility(View.GONE);
				viewHolder.tv_am_outing_status.setVisibility(View.VISIBLE);
				viewHolder.tv_am_time.setTextColor(getResources().getColor(R.color.outing_color));
				break;
			default:
				viewHolder.rl_am_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_am_absent_status.setVisibility(View.GONE);
				viewHolder.tv_am_late_status.setVisibility(View.GONE);
				viewHolder.tv_am_outing_status.setVisibility(View.GONE);
				viewHolder.tv_am_time.setTextColor(getResources().getColor(R.color.black));
				break;
				
			}
			
			
			
			// The afternoon half mirrors the morning mapping and status codes, using the PM fields
			// and views.
			String pmTimeString;
			if(thisGalmeVo.getPmTimeString().equals("absent")){
				pmTimeString = getString(R.string.absent);
			}else if(thisGalmeVo.getPmTimeString().equals("outing")){
				pmTimeString = getString(R.string.outing);
			}else if(thisGalmeVo.getPmTimeString().equals("late")){
				pmTimeString = getString(R.string.late);
			}else if(thisGalmeVo.getPmTimeString().equals("early leave")){
				pmTimeString = getString(R.string.early_leave);
			}else{
				pmTimeString = thisGalmeVo.getPmTimeString();
			}
			
			viewHolder.tv_pm_time.setText(pmTimeString);
			
			
			switch(thisGalmeVo.getPmStatus()){
			case 0: // normal
				viewHolder.rl_pm_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_pm_absent_status.setVisibility(View.GONE);
				viewHolder.tv_pm_late_status.setVisibility(View.GONE);
				viewHolder.tv_pm_outing_status.setVisibility(View.GONE);
				viewHolder.tv_pm_time.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2: // late
				
				if(thisGalmeVo.getPmLateMinutes() >= 0){
					viewHolder.rl_pm_late_minute_container.setVisibility(View.VISIBLE);
					viewHolder.tv_pm_late_minute.setText("" + thisGalmeVo.getPmLateMinutes());
				}else{
					viewHolder.rl_pm_late_minute_container.setVisibility(View.GONE);
				}
				
				if(hideLateStatusFlagValue.equals("1")){
					viewHolder.tv_pm_late_status.setVisibility(View.GONE);
					viewHolder.rl_pm_late_minute_container.setVisibility(View.GONE);	
				}else{
					viewHolder.tv_pm_late_status.setVisibility(View.VISIBLE);
				}
				viewHolder.tv_pm_absent_status.setVisibility(View.GONE);
				viewHolder.tv_pm_outing_status.setVisibility(View.GONE);
				viewHolder.tv_pm_time.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1: // absent
				viewHolder.rl_pm_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_pm_absent_status.setVisibility(View.VISIBLE);
				viewHolder.tv_pm_late_status.setVisibility(View.GONE);
				viewHolder.tv_pm_outing_status.setVisibility(View.GONE);
				viewHolder.tv_pm_time.setTextColor(getResources().getColor(R.color.absent_color));
				break;
			case 3: // outing
				viewHolder.rl_pm_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_pm_absent_status.setVisibility(View.GONE);
				viewHolder.tv_pm_late_status.setVisibility(View.GONE);
				viewHolder.tv_pm_outing_status.setVisibility(View.VISIBLE);
				viewHolder.tv_pm_time.setTextColor(getResources().getColor(R.color.outing_color));
				break;
			default:
				viewHolder.rl_pm_late_minute_container.setVisibility(View.GONE);
				viewHolder.tv_pm_absent_status.setVisibility(View.GONE);
				viewHolder.tv_pm_late_status.setVisibility(View.GONE);
				viewHolder.tv_pm_outing_status.setVisibility(View.GONE);
				viewHolder.tv_pm_time.setTextColor(getResources().getColor(R.color.black));
				break;
				
			}
			
			// Leave status 1 marks the morning and 2 the afternoon. Only one early-leave badge can
			// show per row, and the hide flag suppresses it; other codes hide both.
			switch(thisGalmeVo.getLeaveStatus()){
			case 0: // normal
				viewHolder.tv_am_earlyleave_status.setVisibility(View.GONE);
				viewHolder.tv_pm_earlyleave_status.setVisibility(View.GONE);
				break;
			case 1: // early leave in am
				if(hideEarlyLeaveStatusFlagValue.equals("1")){
					viewHolder.tv_am_earlyleave_status.setVisibility(View.GONE);
				}else{
					viewHolder.tv_am_earlyleave_status.setVisibility(View.VISIBLE);
				}	
				viewHolder.tv_pm_earlyleave_status.setVisibility(View.GONE);
				break;
			case 2: // early leave in pm
				if(hideEarlyLeaveStatusFlagValue.equals("1")){
					viewHolder.tv_pm_earlyleave_status.setVisibility(View.GONE);
				}else{
					viewHolder.tv_pm_earlyleave_status.setVisibility(View.VISIBLE);
				}	
				viewHolder.tv_am_earlyleave_status.setVisibility(View.GONE);
				break;
			default:
				viewHolder.tv_am_earlyleave_status.setVisibility(View.GONE);
				viewHolder.tv_pm_earlyleave_status.setVisibility(View.GONE);
				break;
			
			}
			
			// The last row hides its separator line; INVISIBLE still keeps its space, so the row
			// height matches the others.
			if(position == this.getCount() - 1){
				viewHolder.v_galmevo_separation.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.v_galmevo_separation.setVisibility(View.VISIBLE);
			}
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds the looked-up child views of one row layout so recycled rows skip repeated
	 * findViewById calls; an instance is stored as the row view's tag.
	 */
	private class GalmeVoItemViewHolder{
		private TextView tv_day;
		private TextView tv_am_time;
		private TextView tv_pm_time;
		private TextView tv_am_late_status;
		private TextView tv_am_outing_status;
		private TextView tv_am_earlyleave_status;
		private TextView tv_am_absent_status;
		private TextView tv_pm_late_status;
		private TextView tv_pm_outing_status;
		private TextView tv_pm_earlyleave_status;
		private TextView tv_pm_absent_status;
		private RelativeLayout rl_am_late_minute_container;
		private TextView tv_am_late_minute;
		private RelativeLayout rl_pm_late_minute_container;
		private TextView tv_pm_late_minute;
		private View v_galmevo_separation;
	}
	
}
