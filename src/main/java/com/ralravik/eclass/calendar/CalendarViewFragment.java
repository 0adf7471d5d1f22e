/*
 * Shows a six-week grid of day cells for one month above a list of that month's events, reading
 * the events and cycle days from a local database. onCreate reads year, zero-based month, student
 * ID and item from the arguments, sizes cells from the screen width, and loads the maps or reuses
 * the copies cached in static fields of CalendarFragment. onCreateView moves the static
 * calStartDate back to the first day of the grid, builds the header and 42 cells, and fills them
 * through updateCalendar before attaching a DateEventsAdapter for the month. Tapping a day shows
 * that day's events, tapping the same cell again brings back the month list, and tapping an event
 * replaces the main container with DateEventDetailFragment. Month keys have the form "yyyy-MM" and
 * day keys "yyyy-MM-dd".
 */
package com.ralravik.eclass.calendar;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.CalendarSQLiteHandler;
import com.ralravik.eclass.utils.CycleDay;
import com.ralravik.eclass.utils.DateEvent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarViewFragment extends Fragment {
	
	/**
	 * Static, so every instance shares it; onCreateView overwrites it with the grid's first day
	 * before updateCalendar reads it, and that order must hold.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	static int count;

	// ------------------------------------------------------

	private static String KEY_YEAR = "year";
	/**
	 * Argument keys read in onCreate; the month value is zero-based, as in Calendar.MONTH.
	 */
	private static String KEY_MONTH = "month";

	private MyApplication applicationContext;
	private int iMonthViewCurrentMonth, iMonthViewCurrentYear;
	
	/**
	 * Read from the arguments and passed unchanged to the detail fragment.
	 */
	private int item;

	// ===========================================================

	private LinearLayout layContent = null;
	private DayStyle mDayStyle;
	/**
	 * Filled in row order by generateCalendarRow; updateCalendar gives consecutive dates by index,
	 * so index 0 is the grid's first day and index 41 is endDate.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

	private Calendar calToday = Calendar.getInstance();

	private Calendar calCalendar = Calendar.getInstance();

	/**
	 * Flags passed to GetDateEventsAsynTask.doInBackground to choose between the day-keyed and the
	 * month-keyed event map.
	 */
	public final String DATE_EVENTS_KEY_DATE = "date as key";
	public final String DATE_EVENTS_KEY_MONTH = "month as key";
	// ===========================================================

	private int iFirstDayOfWeek = Calendar.SUNDAY;
	/**
	 * Screen width in pixels; Cell_Width is a seventh of it plus one, so 1080 gives 155 per cell.
	 */
	private int Calendar_Width = 0;
	private int Cell_Width = 0;

	// ===========================================================
	CalendarSQLiteHandler mCalendarSQLiteHandler;
	RelativeLayout mainLayout = null;

	Calendar startDate = null;
	Calendar endDate = null;
	
	int dayvalue = -1;
	
	ArrayList<DateEvent> mDateEvents = new ArrayList<DateEvent>();
	/**
	 * Events keyed by "yyyy-MM-dd"; mMonthlyEvents holds the same kind of lists keyed by
	 * "yyyy-MM", and mCycleDays is keyed by day.
	 */
	private HashMap<String,ArrayList<DateEvent>> mdateEvents;
	private HashMap<String, ArrayList<DateEvent>> mMonthlyEvents;
	private HashMap<String,ArrayList<CycleDay>> mCycleDays;
	/**
	 * Indexes into the six-entry dateTypes list that updateCalendar hands to each day cell.
	 */
	private final int TODAY = 0;
	private final int PUBLIC_HOLIDAY = 1;
	private final int SCHOOL_HOLIDAY = 2;
	private final int SCHOOL_EVENTS = 3;
	private final int ACADEMIC_EVENTS = 4;
	private final int GROUP_EVENTS = 5;

    public DateEventsAdapter mEventsAdapter;
	private int appStudentID = -1;
	
	/**
	 * Event type of placeholder rows; the list click handler ignores rows of this type and getView
	 * shows "N/A" for them.
	 */
	private final String NULL_EVENT = "NULL";
	/**
	 * Together with firstOnClick, decides whether a tap on the same cell switches back to the
	 * month list or selects the day again.
	 */
	private DateWidgetDayCell last_select_dayCell = null;
	private boolean firstOnClick = true;
	
	String UserName = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("calendar");
		// ============================
		// Display Metrics
		WindowManager windowManager = getActivity()
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// ============================
		// initiate database handler
		mCalendarSQLiteHandler = new CalendarSQLiteHandler(getActivity());
		
		// ===========================================================
		iMonthViewCurrentYear = getArguments().getInt(KEY_YEAR);
		iMonthViewCurrentMonth = getArguments().getInt(KEY_MONTH);
		// Falls back to -1 when the key is absent.
		appStudentID = getArguments().getInt("AppStudentID",-1);
		item = getArguments().getInt("Item");
		Log.i("item","is "+getArguments().getInt("Item"));
		
		Calendar_Width = screenWidth; 
		Cell_Width = (Calendar_Width / 7) + 1;
		
		// Must run before onCreateView, because updateCalendar and the adapter setup read
		// mdateEvents, mMonthlyEvents and mCycleDays.
		GetDateEventsFromDB();		
		
		// ===========================================================

		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		mDayStyle = new DayStyle(applicationContext);
	}

	/**
	 * Queries the database only when CalendarFragment reports that nothing is loaded yet or
	 * GlobalFunction reports a change of student; otherwise it reuses the cached maps.
	 * doInBackground is called directly, so the queries run on the calling thread. The queries use
	 * CalendarFragment.appStudentID, not this fragment's field.
	 */
	public void GetDateEventsFromDB() {
		if ((CalendarFragment.getIsEventGot() == 0)|| GlobalFunction.isStudentChanged(applicationContext, appStudentID)) {
			GetDateEventsAsynTask mGetDateEventsAsynTask = new GetDateEventsAsynTask();
			mdateEvents = mGetDateEventsAsynTask.doInBackground(this.DATE_EVENTS_KEY_DATE);
			CalendarFragment.setDateEvents(mdateEvents);
			
			mMonthlyEvents = mGetDateEventsAsynTask.doInBackground(this.DATE_EVENTS_KEY_MONTH);
			CalendarFragment.setDateEventsDetail(mMonthlyEvents);
			
			GetCycleDaysAsynTask mGetCycleDaysAsynTask = new GetCycleDaysAsynTask();
			mCycleDays = mGetCycleDaysAsynTask.doInBackground();
			CalendarFragment.setCycleDays(mCycleDays);

			// Marks the cache as filled, so later instances take the else branch.
			CalendarFragment.setIsEventGot(1);
		}else{
			mdateEvents = CalendarFragment.getDateEvents();
			mMonthlyEvents = CalendarFragment.getDateEventsDetail();
			mCycleDays = CalendarFragment.getCycleDays();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// =========================================================
		mainLayout = (RelativeLayout) inflater.inflate(
				R.layout.calendar_main, container, false);

		// =========================================================
		
		LinearLayout calendarContainer = (LinearLayout) mainLayout
				.findViewById(R.id.calendar_container);
		// Pins the first day of the requested month at midnight before it is moved back to the
		// start of its week.
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		calStartDate.set(Calendar.MILLISECOND, 0);
		UpdateStartDateForMonth();
		startDate = (Calendar) calStartDate.clone();
		// Start plus 41 days, the date in the last of the 42 cells.
		endDate = GetEndDate(startDate);
		calToday = GetTodayDate();
		calendarContainer.addView(generateCalendarMain());
		updateCalendar();
		ListView dateEventsList = (ListView) mainLayout.findViewById(R.id.date_event_list);
		String tempYearMonth;
		// Zero-based month 8 is September, so only months 10 to 12 need no zero padding; month 2
		// of 2024 gives "2024-03".
		if (iMonthViewCurrentMonth > 8){
			tempYearMonth =  iMonthViewCurrentYear+ "-"+ (iMonthViewCurrentMonth + 1);
		}else{
			tempYearMonth = iMonthViewCurrentYear+ "-0"+ (iMonthViewCurrentMonth + 1);
		}		
		// Months without entries get the single "no event" placeholder row.
		if(mMonthlyEvents.isEmpty() || !mMonthlyEvents.containsKey(tempYearMonth)){

			mEventsAdapter = new DateEventsAdapter();
		}else{
			mEventsAdapter = new DateEventsAdapter(mMonthlyEvents.get(tempYearMonth));
		}
		
		dateEventsList.setAdapter(mEventsAdapter);
		dateEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(!mEventsAdapter.getItem(position).getEventType().equals(NULL_EVENT)){
					Bundle bundle = new Bundle();
					bundle.putString("Title", mEventsAdapter.getItem(position).getTitle());
					bundle.putString("Content", mEventsAdapter.getItem(position).getDescription());
					// The first ten characters of Timestamp.toString() are the "yyyy-MM-dd" date.
					bundle.putString("Date",mEventsAdapter.getItem(position).getDate().toString().substring(0, 10));
					bundle.putString("EventType", mEventsAdapter.getItem(position).getEventType());
					bundle.putString("Venue", mEventsAdapter.getItem(position).getVenue());
					bundle.putString("Nature", mEventsAdapter.getItem(position).getNature());
					bundle.putInt("Item", item);
					Fragment dateEventDetail = new DateEventDetailFragment();
					dateEventDetail.setArguments(bundle);
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// The detail fragment takes the place of the current content of
					// fl_main_container.
					fragmentTransaction.replace(R.id.fl_main_container, dateEventDetail);
					fragmentTransaction.commit();
				}
				
			}
		});

		return mainLayout;
	}

	// ===========================================================

	private LinearLayout createLayout(int iOrientation) {

		LinearLayout lay = new LinearLayout(getActivity());
		lay.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);

		return lay;
	}

	// ===========================================================

	private View generateCalendarHeader() {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		// Header rows are shorter than day cells; a cell width of 155 gives 73.
		int header_height = (int) (Cell_Width / 2.1);

		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(getActivity(),
					Cell_Width, header_height);
			// Asks mDayStyle for the weekday shown in column iDay, given iFirstDayOfWeek.
			int iWeekDay = mDayStyle.getWeekDay(iDay, iFirstDayOfWeek);			
			day.setData(iWeekDay);
			
			layRow.addView(day);
		}

		return layRow;
	}

	// ===========================================================

	private View generateCalendarMain() {			

		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setPadding(1, 1, 1, 1);
		layContent.setBackgroundColor(Color.argb(255, 105, 105, 103));
		layContent.addView(generateCalendarHeader());

		// Cleared so that days holds only the 42 cells about to be made.
		days.clear();

		// Six weeks cover any month: a 31-day month starting on Saturday spans six rows with
		// Sunday first.
		for (int iRow = 0; iRow < 6; iRow++)
			layContent.addView(generateCalendarRow());

		return layContent;
	}

	// ===========================================================

	private View generateCalendarRow() {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {

			DateWidgetDayCell dayCell = new DateWidgetDayCell(getActivity(),
					Cell_Width, Cell_Width);
			// Every cell shares the one listener, which tells cells apart by the item it receives.
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);			
			layRow.addView(dayCell);
		}

		return layRow;
	}

	// ===========================================================
	
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
				@Override
				public void OnClick(DateWidgetDayCell item, String sDate) {
					// Three cases. With no earlier selection, the tapped day's events are shown. A
					// tap on the same cell while firstOnClick is true cancels the selection, shows
					// the month list and clears firstOnClick. Any other tap redraws the previous
					// cell, shows the new day's events and remembers the cell.
					if(last_select_dayCell != null){
						if (last_select_dayCell == item && firstOnClick) {
							item.cancleOnClick(true);
							ListView dateEventsList = (ListView) mainLayout.findViewById(R.id.date_event_list);
							String select_month;	
							if (iMonthViewCurrentMonth > 8){
								 select_month =  iMonthViewCurrentYear+ "-"+ (iMonthViewCurrentMonth + 1);
							}else{
								 select_month = iMonthViewCurrentYear+ "-0"+ (iMonthViewCurrentMonth + 1);
							}
									
							if(mMonthlyEvents.isEmpty() || !mMonthlyEvents.containsKey(select_month)){
								mEventsAdapter = new DateEventsAdapter();
							}else{
								mEventsAdapter = new DateEventsAdapter(mMonthlyEvents.get(select_month));
							}
							dateEventsList.setAdapter(mEventsAdapter);
							firstOnClick = false;
						} else {		
								last_select_dayCell.cancleOnClick(false);
								last_select_dayCell.drawLastSelectDay();										
								ListView dateEventsList = (ListView) mainLayout.findViewById(R.id.date_event_list);
								String select_day;	
								if (iMonthViewCurrentMonth > 8){
									// sDate is parsed only to decide on zero padding; month index
									// 10 with "5" gives "2024-11-05".
									if(Integer.parseInt(sDate) > 9){
											select_day =  iMonthViewCurrentYear+ "-"+ (iMonthViewCurrentMonth + 1)+"-"+sDate;
									}else{
										select_day =  iMonthViewCurrentYear+ "-"+ (iMonthViewCurrentMonth + 1)+"-0"+sDate;
									}
								}else{
									if(Integer.parseInt(sDate) > 9){
										select_day = iMonthViewCurrentYear+ "-0"+ (iMonthViewCurrentMonth + 1)+"-"+sDate;
									}else{
										// Both parts are padded; month index 2 with "7" gives
										// "2024-03-07".
										select_day = iMonthViewCurrentYear+ "-0"+ (iMonthViewCurrentMonth + 1)+"-0"+sDate;
									}
								}
								if(mdateEvents.isEmpty() || !mdateEvents.containsKey(select_day)){
									// Days without entries get the "no event today" placeholder
									// instead of the month one.
									mEventsAdapter = new DateEventsAdapter("day");
								}else{
									mEventsAdapter = new DateEventsAdapter(mdateEvents.get(select_day));
								}			
								dateEventsList.setAdapter(mEventsAdapter);
								last_select_dayCell = item;
								firstOnClick = true;
						}
					}else{
							ListView dateEventsList = (ListView) mainLayout.findViewById(R.id.date_event_list);
							String   select_day;
							if (iMonthViewCurrentMonth > 8){
								if(Integer.parseInt(sDate) > 9){
									select_day =  iMonthViewCurrentYear+ "-"+ (iMonthViewCurrentMonth + 1)+"-"+sDate;
								}else{
									select_day =  iMonthViewCurrentYear+ "-"+ (iMonthViewCurrentMonth + 1)+"-0"+sDate;
								}
							}else{
								if(Integer.parseInt(sDate) > 9){
									select_day = iMonthViewCurrentYear+ "-0"+ (iMonthViewCurrentMonth + 1)+"-"+sDate;
								}else{
									select_day = iMonthViewCurrentYear+ "-0"+ (iMonthViewCurrentMonth + 1)+"-0"+sDate;
								}
							}
							if(mdateEvents.isEmpty() || !mdateEvents.containsKey(select_day)){
								mEventsAdapter = new DateEventsAdapter("day");
							}else{
								mEventsAdapter = new DateEventsAdapter(mdateEvents.get(select_day));
							}			
							dateEventsList.setAdapter(mEventsAdapter);		
							last_select_dayCell = item;
					}
				}
			};

	// ===========================================================

	private void UpdateStartDateForMonth() {

		// With Sunday first, iDay is DAY_OF_WEEK minus 1, from 0 to 6. If the 1st is a Wednesday
		// (4), iDay is 3 and the start moves back to the Sunday before it. In the Monday branch a
		// Sunday (1) gives -1, which becomes 6.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		int iDay = 0;

		int iStartDay = iFirstDayOfWeek;

		if (iStartDay == Calendar.MONDAY) {

			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;

			if (iDay < 0) {

				iDay = 6;
			}
		}

		if (iStartDay == Calendar.SUNDAY) {

			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

			if (iDay < 0) {

				iDay = 6;
			}
		}

		// Adding to DAY_OF_WEEK moves the date by whole days and can cross into the previous month
		// or year.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	// ===========================================================

	private DateWidgetDayCell updateCalendar() {

		DateWidgetDayCell daySelected = null;
		
		String icycleday = "";

		// Walks a separate calendar forward one day per cell, so calStartDate itself stays
		// unchanged.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		for (int i = 0; i < days.size(); i++) {

			int iYear = calCalendar.get(Calendar.YEAR);

			int iMonth = calCalendar.get(Calendar.MONTH);

			int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);

			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell dayCell = ((DateWidgetDayCell) days.get(i));

			dayCell.refreshDrawableState();

			String tempThisday;

			// Builds the same zero-padded "yyyy-MM-dd" key used by the event and cycle-day maps.
			if (iMonth < 9) {
				tempThisday = iYear + "-0" + (iMonth + 1);
			} else {
				tempThisday = iYear + "-" + (iMonth + 1);
			}
			if (iDay < 10) {
				tempThisday = tempThisday + "-0" + iDay;
			} else {
				tempThisday = tempThisday + "-" + iDay;
			}

			// One flag per constant, TODAY through GROUP_EVENTS, all false to start.
			ArrayList<Boolean> dateTypes = new ArrayList<Boolean>();
			for (int j = 0; j < 6; j++) {
				dateTypes.add(j, false);
			}

			// Several events on one day set several flags; the flags are combined, not replaced.
			if (!mdateEvents.isEmpty() && mdateEvents.containsKey(tempThisday)) {
				ArrayList<DateEvent> tempEvents = new ArrayList<DateEvent>(
						mdateEvents.get(tempThisday));
				for (int j = 0; j < tempEvents.size(); j++) {
					if (tempEvents.get(j).getEventType().equals("PH")) {
						dateTypes.set(PUBLIC_HOLIDAY, true);
					}
					if (tempEvents.get(j).getEventType().equals("SH")) {
						dateTypes.set(SCHOOL_HOLIDAY, true);
					}
					if (tempEvents.get(j).getEventType().equals("SE")) {
						dateTypes.set(SCHOOL_EVENTS, true);
					}
					if (tempEvents.get(j).getEventType().equals("AE")) {
						dateTypes.set(ACADEMIC_EVENTS, true);
					}
					if (tempEvents.get(j).getEventType().equals("GE")) {
						dateTypes.set(GROUP_EVENTS, true);
					}
				}
			}
			
			if ((calToday.get(Calendar.YEAR) == iYear)
					&& (calToday.get(Calendar.MONTH) == iMonth)
					&& (calToday.get(Calendar.DAY_OF_MONTH) == iDay)) {
				dateTypes.set(TODAY, true);
			}

			// Saturday (7) and Sunday (1) set the PUBLIC_HOLIDAY flag, so weekends are flagged the
			// same way as public holidays.
			if (iDayOfWeek == 7 || iDayOfWeek == 1) {
				dateTypes.set(PUBLIC_HOLIDAY, true);
			}
			
			if (!mCycleDays.isEmpty() && mCycleDays.containsKey(tempThisday)) {
				// Only the first cycle-day entry for a date is shown.
				icycleday = mCycleDays.get(tempThisday).get(0).getCycleDay();
			}
			// The cell receives both its own month and the viewed month.
			dayCell.setData(iYear, iMonth, iDay, iMonthViewCurrentMonth,dateTypes, icycleday);

			calCalendar.add(Calendar.DATE, 1);
			// Reset so that a later day without an entry does not carry this label over.
			icycleday = "";
		}

		layContent.invalidate();

		return daySelected;
	}

	/**
	 * Sets the time to midnight but leaves the milliseconds; updateCalendar compares only year,
	 * month and day, so they do not matter there.
	 */
	public Calendar GetTodayDate() {

		Calendar cal_Today = Calendar.getInstance();
		// ==============================================================
		
		cal_Today.set(Calendar.HOUR_OF_DAY, 0);
		cal_Today.set(Calendar.MINUTE, 0);
		cal_Today.set(Calendar.SECOND, 0);
		cal_Today.setFirstDayOfWeek(Calendar.MONDAY);
		
		return cal_Today;
	}
	
    /**
     * Builds the Monday-first grid start for the current month; if the 1st is a Sunday, iDay is 6
     * and the date moves back six days.
     */
    public Calendar GetStartDate() {
		
		Calendar cal_Now = Calendar.getInstance();
		
		cal_Now.set(Calendar.DATE, 1);
		cal_Now.set(Calendar.HOUR_OF_DAY, 0);
	    cal_Now.set(Calendar.MINUTE, 0);
	    cal_Now.set(Calendar.SECOND, 0);
	    cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
	    
	    int iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		
		if (iDay < 0) {
			
			iDay = 6;
		}
		
		// ==============================================================

		cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);
		return cal_Now;
	}
	
	/**
	 * Works on a clone, so the caller's startDate is left unchanged; the result is 41 days later.
	 */
	public Calendar GetEndDate(Calendar startDate) {
		
		Calendar cal_Now = Calendar.getInstance();
		Calendar endDate = (Calendar) startDate.clone();
		
		endDate.add(Calendar.DATE, 41);
		return endDate;
	}

	/**
	 * Chooses the query by flag: DATE_EVENTS_KEY_DATE gives the day-keyed map,
	 * DATE_EVENTS_KEY_MONTH the month-keyed map, and any other flag gives null.
	 */
	public class GetDateEventsAsynTask extends
			AsyncTask<String, Void, HashMap<String,ArrayList<DateEvent>>> {
	
		@Override
		protected HashMap<String,ArrayList<DateEvent>> doInBackground(String... flag) {

			return flag[0].equals(DATE_EVENTS_KEY_DATE) ?  mCalendarSQLiteHandler.getAllDateEventsFromDB(CalendarFragment.appStudentID) : 
				(flag[0].equals(DATE_EVENTS_KEY_MONTH) ?  mCalendarSQLiteHandler.getAllMonthsDateEventsFromDB(CalendarFragment.appStudentID) : null);
		}

	}
	
	/**
	 * Ignores its arguments and returns the cycle days for CalendarFragment.appStudentID.
	 */
	public class GetCycleDaysAsynTask extends
	AsyncTask<String, Void, HashMap<String,ArrayList<CycleDay>>> {
	
		@Override
		protected HashMap<String,ArrayList<CycleDay>> doInBackground(String... flag) {
	
			return mCalendarSQLiteHandler.getAllCycleDaysFromDB(CalendarFragment.appStudentID);
		}
	
	}
	
	/**
	 * Backs the events list; the no-argument and String constructors always give it one
	 * placeholder row.
	 */
	public class DateEventsAdapter extends BaseAdapter {
		// PROPERTIES
		int school_events_bkg = getResources().getColor(R.color.school_events_bkg);
		int academic_events_bkg = getResources().getColor(R.color.academic_events_bkg);
		int public_holidays_text = getResources().getColor(R.color.public_holidays_text);
		int school_holidays_text = getResources().getColor(R.color.school_holidays_text);
		ArrayList<DateEvent> monthlyEvents = new ArrayList<DateEvent>();
		// ============================================
		// CONSTRUCTORS
		/** Shows a single "no event" placeholder for the month. */
		public DateEventsAdapter() {
			monthlyEvents.add(new DateEvent(0,
					0,
					"NULL",
					Timestamp.valueOf("0000-00-00 00:00:00"),
					getResources().getString(R.string.no_event),"","",""));
			
			
		}

		
		/**
		 * "day" selects the no-event-today message, and any other value selects the month message.
		 */
		public DateEventsAdapter(String type) {
			if(type == "day"){
				monthlyEvents.add(new DateEvent(0,
						0,
						"NULL",
						Timestamp.valueOf("0000-00-00 00:00:00"),
						getResources().getString(R.string.no_event_day),"","",""));
			}
			else{
				monthlyEvents.add(new DateEvent(0,
						0,
						"NULL",
						Timestamp.valueOf("0000-00-00 00:00:00"),
						getResources().getString(R.string.no_event),"","",""));
			}
			
			
		}

		/** Shows a copy of the given events. */
		public DateEventsAdapter(ArrayList<DateEvent> paramList) {
			// Copies the list, so later changes to the source list do not affect this adapter.
			monthlyEvents = new ArrayList<DateEvent>(paramList);
		}

		// ============================================
		// METHODS **********************************************************

		@Override
		public int getCount() {
			return monthlyEvents.size();
		} // End of getCount()

		// ====================================

		@Override
		public DateEvent getItem(int position) {
			// Returns null only when the list is empty.
			return (monthlyEvents.isEmpty()) ? null : monthlyEvents.get(position);

		} // End of getItem()

		// ===================================================================

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;

		} // End of getItemId()

		// ===================================================================
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on each call; convertView is not reused.
			View view = LayoutInflater.from(getActivity())
									  .inflate(R.layout.date_event_group_item,
										       parent,
										       false
										       );
			TextView Event_Marker = (TextView)view.findViewById(R.id.event_marker);
			TextView title = (TextView)view.findViewById(R.id.title);
			ImageView indicator = (ImageView)view.findViewById(R.id.indicator);
			
			if(getItem(position).getEventType().equals(NULL_EVENT))
				Event_Marker.setText("N/A");
			else{
				indicator.setBackgroundResource(R.drawable.ic_arrow_up);
				
				// Characters 8 to 10 of the timestamp string are the day, and a leading zero is
				// dropped, so "2024-03-07 ..." shows "7".
				String temp_day = getItem(position).getDate().toString().substring(8,10);
				if(temp_day.substring(0, 1).equals("0")){
					temp_day = temp_day.substring(1, 2);	
				}			
				Event_Marker.setText(temp_day);
			}
			
			// Holidays change the marker's text colour, while school and academic events change
			// its background and group events get an icon.
			if(getItem(position).getEventType().equals("PH")){
				Event_Marker.setTextColor(getResources().getColor(R.color.public_holidays_text));
			}
			else if(getItem(position).getEventType().equals("SH")){
				Event_Marker.setTextColor(getResources().getColor(R.color.school_holidays_text));
			}
			else if(getItem(position).getEventType().equals("SE")){
				Event_Marker.setBackgroundColor(getResources().getColor(R.color.school_events_bkg));
			}
			else if(getItem(position).getEventType().equals("AE")){
				Event_Marker.setBackgroundColor(getResources().getColor(R.color.academic_events_bkg));
			}
			else if(getItem(position).getEventType().equals("GE")){
				Event_Marker.setBackgroundResource(R.drawable.icon_group);
			}
			
			title.setText(getItem(position).getTitle());
			
			return view;
		} // End of getView()

	} // End of DateEventsAdapter CLASS
}
