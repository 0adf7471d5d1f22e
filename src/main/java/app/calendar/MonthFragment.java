/*
 * Renders one month page of the calendar. onCreate reads year, zero-based month, student and page
 * index from the arguments, sizes the cells from the screen width, and loads or reuses three maps
 * cached in static CalendarFragment fields: events by day, events by month and cycle days.
 * onCreateView builds a 42-cell grid starting on the Sunday on or before the 1st. It gives each
 * CalendarDayView its date, clickability, six marker flags and cycle-day subtext from those maps,
 * then fills the list below with the month's events. Loading runs synchronously through
 * EventLoader on the calling thread. Day taps go to a shared TaggedWrapper and list taps to an
 * ItemClickHandler.
 */
package app.calendar;

import app.background.ItemClickHandler;

import app.epayment.MixedListAdapter;

import app.model.Session;
import app.model.CalendarEvent;

import app.callback.MultiCallback;

import app.core.PushMessageDb;

import app.view.tree.TaggedWrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.calendar.CalendarFragment;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MonthFragment extends Fragment {

  public CalendarDayView selectedDay = null;
  /**
   * Static, so all month pages share one instance; onCreateView resets it from year and month and
   * copies its time into gridCalendar before it returns.
   */
  public static final Calendar baseCalendar = Calendar.getInstance();
  public Calendar today = Calendar.getInstance();
  public final Calendar gridCalendar = Calendar.getInstance();
  /**
   * month is zero-based like Calendar.MONTH (0 is January), which is why keys are built from month
   * + 1.
   */
  public int year;
  public int month;
  public static final String YEAR_KEY = "year", MONTH_KEY = "month";
  /**
   * The start-of-week branches in onCreateView test this; with SUNDAY, column 0 of the header and
   * the grid is Sunday.
   */
  public final int firstDayOfWeek = Calendar.SUNDAY;
  /**
   * One handler instance is set on every day cell.
   */
  public final TaggedWrapper dayClickHandler = new TaggedWrapper(this, 17);
  public LinearLayout gridLayout = null;
  /**
   * The 42 day cells in row-major order; the date loop walks them in this order while advancing
   * one day at a time.
   */
  public final ArrayList dayViews = new ArrayList();
  public MixedListAdapter eventAdapter = null;
  /**
   * dateEvents maps "yyyy-mm-dd" to CalendarEvent lists, monthEvents maps "yyyy-mm" to
   * CalendarEvent lists, and cycleDays maps "yyyy-mm-dd" to Session lists, all as built by
   * EventLoader.
   */
  public HashMap dateEvents = null;
  public HashMap monthEvents = null;
  public HashMap cycleDays = null;
  public MyApplication app = null;
  /**
   * Grid width in pixels; cellSize derives from it in onCreate.
   */
  public int contentWidth = 0;
  public int cellSize = 0;
  public RelativeLayout rootView = null;
  /**
   * Stays -1 when the arguments lack AppStudentID.
   */
  public int studentId = -1;
  public MultiCallback helper = null;
  public PushMessageDb database = null;
  public boolean isFirstLoad = true;
  /** Set while the event list shows the selected day's events rather than the month's. */
  public boolean dayListShown = false;
  public int position;
  /**
   * 0 gives LinearLayout.HORIZONTAL and 1 gives VERTICAL; width matches the parent and height
   * wraps the content.
   */
  public final LinearLayout createRow(int orientation) {
    LinearLayout row = new LinearLayout(getActivity());
    row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    row.setOrientation(orientation);
    return row;
  }

  public MonthFragment() {

  }

  @Override
  public final void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    app = (MyApplication) getActivity().getApplicationContext();
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    int deviceWidth = display.getWidth();
    // Created before any load, because EventLoader reads the database through this fragment's
    // field.
    database = new PushMessageDb(getActivity(), 0);
    year = getArguments().getInt(YEAR_KEY);
    month = getArguments().getInt(MONTH_KEY);
    studentId = getArguments().getInt("AppStudentID", -1);
    position = getArguments().getInt("Item");
    getArguments().getInt("Item");
    DisplayMetrics mMetrics = new DisplayMetrics();
    if (getActivity() != null && getActivity().getWindowManager() != null) {
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
      contentWidth = deviceWidth;
      // Displays wider than 1700 px use half the device width, so 1800 px gives 900 and a cellSize
      // of 900 / 7 + 1 = 129.
      if (mMetrics.widthPixels > 1700)
          contentWidth = deviceWidth / 2;
    }
    // Integer division rounds down, so adding 1 makes seven cells always wider than contentWidth;
    // 1080 gives 155, and 7 × 155 = 1085.
    cellSize = contentWidth / 7 + 1;
    // When pageOffset is 0, all three maps are read from the database and copied into
    // CalendarFragment.eventMap, cycleDayMap (events by month) and scheduleMap (cycle days).
    // pageOffset is then set to 1, so later pages take the cached branch.
    if (CalendarFragment.pageOffset == 0) {
      EventLoader task = new EventLoader(this, 1);
      String backgroundArgs[] = new String[1];
      backgroundArgs[0] = "date as key";
      // Called directly rather than through execute, so the query runs on the current thread.
      dateEvents = task.loadEvents(backgroundArgs);
      CalendarFragment.eventMap = new HashMap(dateEvents);
      backgroundArgs[0] = "month as key";
      monthEvents = task.loadEvents(backgroundArgs);
      CalendarFragment.cycleDayMap = new HashMap(monthEvents);
      EventLoader task2 = new EventLoader(this, 0);
      cycleDays = task2.loadCycleDays();
      CalendarFragment.scheduleMap = new HashMap(cycleDays);
      CalendarFragment.pageOffset = 1;
    } else {
      // On later pages the cache is reused unless the student differs from "LastStudent" in
      // "MyPrefsFile". A different student is recorded with commit, and all three maps are
      // reloaded as in the first branch.
      Context ctx = (Context) app;
      int student = studentId;
      SharedPreferences prefs = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
      if (prefs.getInt("LastStudent", -1) != student) {
        prefs.edit().putInt("LastStudent", student).commit();
          EventLoader task3 = new EventLoader(this, 1);
          String backgroundArgs2[] = new String[1];
          backgroundArgs2[0] = "date as key";
          dateEvents = task3.loadEvents(backgroundArgs2);
          CalendarFragment.eventMap = new HashMap(dateEvents);
          backgroundArgs2[0] = "month as key";
          monthEvents = task3.loadEvents(backgroundArgs2);
          CalendarFragment.cycleDayMap = new HashMap(monthEvents);
          EventLoader task4 = new EventLoader(this, 0);
          cycleDays = task4.loadCycleDays();
          CalendarFragment.scheduleMap = new HashMap(cycleDays);
          CalendarFragment.pageOffset = 1;
      } else {
          // Pages for the same student share the static maps themselves, not copies.
          dateEvents = CalendarFragment.eventMap;
          monthEvents = CalendarFragment.cycleDayMap;
          cycleDays = CalendarFragment.scheduleMap;
      }
    }
    // onCreateView later replaces today with a fresh instance set to midnight, so this value lasts
    // only until the view is built.
    today.setTimeInMillis(System.currentTimeMillis());
    today.setFirstDayOfWeek(firstDayOfWeek);
    helper = new MultiCallback((Context) app);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    rootView = (RelativeLayout) inflater.inflate(R.layout.calendar_main, container, false);
    LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.calendar_container);
    // Moves baseCalendar to midnight on the 1st of this page's month; the repeated DAY_OF_MONTH
    // and time sets apply the same values again.
    baseCalendar.set(Calendar.DATE, 1);
    baseCalendar.set(Calendar.MONTH, month);
    baseCalendar.set(Calendar.YEAR, year);
    baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
    baseCalendar.set(Calendar.MINUTE, 0);
    baseCalendar.set(Calendar.SECOND, 0);
    baseCalendar.set(Calendar.MILLISECOND, 0);
    baseCalendar.set(Calendar.DAY_OF_MONTH, 1);
    baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
    baseCalendar.set(Calendar.MINUTE, 0);
    baseCalendar.set(Calendar.SECOND, 0);
    // offset counts the days between the week start and the 1st. With SUNDAY it is DAY_OF_WEEK - 1
    // (Sunday 1 to Saturday 7), in the range 0 to 6: a month starting on Wednesday (4) gives 3.
    // The MONDAY branch maps Sunday's -1 to 6.
    int offset = 0;
    if (firstDayOfWeek == Calendar.MONDAY) {
        offset = baseCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if (offset < 0) {
            offset = 6;
        }
    }
    if (firstDayOfWeek == Calendar.SUNDAY) {
        offset = baseCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (offset < 0) {
            offset = 6;
        }
    }
    // Adding -offset to DAY_OF_WEEK steps back whole days and rolls into the previous month and
    // year when needed.
    baseCalendar.add(Calendar.DAY_OF_WEEK, -offset);
    Calendar endCal = (Calendar) baseCalendar.clone();
    Calendar.getInstance();
    endCal = (Calendar) endCal.clone();
    endCal.add(Calendar.DATE, 41);
    // A fresh midnight instance; the today check below compares only year, month and day, so the
    // uncleared milliseconds and the MONDAY week start don't affect it.
    today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.setFirstDayOfWeek(Calendar.MONDAY);
    // Vertical container for the header row and six week rows; the 1 px padding lets the dark grey
    // background show as an outer border.
    gridLayout = createRow(1);
    gridLayout.setPadding(1, 1, 1, 1);
    gridLayout.setBackgroundColor(Color.argb(255, 105, 105, 103));
    // Weekday header row
    LinearLayout row = createRow(0);
    // Header labels are about half a cell tall with text at cellSize / 3.5, so a cellSize of 155
    // gives a 73 px height and 44 px text.
    int labelHeight = (int) (cellSize / 2.1);
    for (int i = 0; i < 7; i++) {
        DayLabelView label = new DayLabelView(getActivity());
        label.paint = new Paint();
        label.bounds = new RectF();
        // dayIndex is a Calendar.DAY_OF_WEEK value (1 Sunday to 7 Saturday) in column order. With
        // a Sunday start it is i + 1; with a Monday start it is i + 2, wrapping 8 to 1.
        int dayIndex = -1;
        label.index = -1;
        label.textSize = (int) (cellSize / 3.5);
        label.setLayoutParams(new LinearLayout.LayoutParams(cellSize, labelHeight));
        label.backgroundColor = label.getResources().getColor(R.color.bgcolor);
        label.textColor = label.getResources().getColor(R.color.txtcolor);
        label.labels = new MultiCallback(label.getContext());
        if (firstDayOfWeek == Calendar.MONDAY) {
            dayIndex = i + 2;
            if (dayIndex > 7) {
                dayIndex = 1;
            }
        }
        if (firstDayOfWeek == Calendar.SUNDAY) {
            dayIndex = i + 1;
        }
        label.setData(dayIndex);
        row.addView(label);
    }
    gridLayout.addView(row);
    // Cleared so that building the view again doesn't keep the cells of an earlier build; exactly
    // 42 cells are added below.
    dayViews.clear();
    for (int i = 0; i < 6; i++) {
        row = createRow(0);
        for (int j = 0; j < 7; j++) {
            CalendarDayView dayView = new CalendarDayView(getActivity());
            dayView.paint = new Paint();
            dayView.bounds = new RectF();
            dayView.dateString = "";
            dayView.subText = "";
            dayView.setFocusable(true);
            dayView.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
            // Date text is cellSize / 3.2 and subtext cellSize / 5, so a cellSize of 155 gives 48
            // and 31.
            dayView.textSize = (int)(cellSize / 3.2);
            dayView.subTextSize = cellSize / 5;
            dayView.markers = new ArrayList();
            dayViews.add(dayView);
            row.addView(dayView);
            dayView.borderColor = dayView.getResources().getColor(R.color.common_border);
            dayView.markerColor1 = dayView.getResources().getColor(R.color.public_holidays_text);
            dayView.markerColor2 = dayView.getResources().getColor(R.color.school_holidays_text);
            dayView.leftHalfColor = dayView.getResources().getColor(R.color.school_events_bkg);
            dayView.rightHalfColor = dayView.getResources().getColor(R.color.academic_events_bkg);
            dayView.cornerColor = dayView.getResources().getColor(R.color.group_events_bkg);
            dayView.selectedBorderColor = dayView.getResources().getColor(R.color.today_border);
            dayView.getResources().getColor(R.color.not_current_month_bkg);
            dayView.disabledTextColor = dayView.getResources().getColor(R.color.not_current_month_text);
            dayView.subTextColor = dayView.getResources().getColor(R.color.cycleday);
            dayView.getResources().getColor(R.color.selected_day_bkg);
            dayView.backgroundColor = dayView.getResources().getColor(R.color.bgcolor);
            dayView.textColor = dayView.getResources().getColor(R.color.current_month_text);
            dayView.getResources().getColor(R.color.current_month_bkg);
            dayView.setItemClick(this.dayClickHandler);
        }
        gridLayout.addView(row);
    }
    mainLayout.addView(gridLayout);
    // Starts at the grid's first day and advances one day per cell, in the same order as dayViews.
    gridCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
    for (Iterator iterator = dayViews.iterator(); iterator.hasNext(); ) {
        CalendarDayView dayView = (CalendarDayView) iterator.next();
        int eventYear = gridCalendar.get(Calendar.YEAR);
        int eventMonth = gridCalendar.get(Calendar.MONTH);
        int eventDay = gridCalendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = gridCalendar.get(Calendar.DAY_OF_WEEK);
        dayView.refreshDrawableState();
        // Keys must match EventLoader's prefixes: month + 1 and the day are zero-padded to two
        // digits. Month 8 gives "-09", month 9 gives "-10" and day 5 gives "-05".
        String monthStr;
        if (eventMonth < 9)
            monthStr = eventYear + "-0" + (eventMonth + 1);
        else
            monthStr = eventYear + "-" + (eventMonth + 1);
        String dateKey;
        if (eventDay < 10)
            dateKey = monthStr + "-0" + eventDay;
        else
            dateKey = monthStr + "-" + eventDay;
        // Marker slots: 0 today, 1 public holiday or Sunday, 2 school holiday,
        // 3 school event, 4 academic event, 5 group event
        Object markers = new ArrayList();
        // Every slot starts false, so each cell gets all six flags even on a day with no events.
        for (int k = 0; k < 6; k++)
            ((List)markers).add(k, Boolean.valueOf(false));
        // A day with events of several types sets several flags; more events of the same type set
        // the same flag again.
        if (!dateEvents.isEmpty() && dateEvents.containsKey(dateKey)) {
            Object eventCollection = dateEvents.get(dateKey);
            eventCollection = new ArrayList((Collection)eventCollection);
            for (int k = 0; k < ((ArrayList)eventCollection).size(); k++) {
                if (((CalendarEvent)((ArrayList)eventCollection).get(k)).eventType.equals("PH"))
                    ((List)markers).set(1, Boolean.valueOf(true));
                if (((CalendarEvent)((ArrayList)eventCollection).get(k)).eventType.equals("SH"))
                    ((List)markers).set(2, Boolean.valueOf(true));
                if (((CalendarEvent)((ArrayList)eventCollection).get(k)).eventType.equals("SE"))
                    ((List)markers).set(3, Boolean.valueOf(true));
                if (((CalendarEvent)((ArrayList)eventCollection).get(k)).eventType.equals("AE"))
                    ((List)markers).set(4, Boolean.valueOf(true));
                if (((CalendarEvent)((ArrayList)eventCollection).get(k)).eventType.equals("GE"))
                    ((List)markers).set(5, Boolean.valueOf(true));
            }
        }
        if (today.get(Calendar.YEAR) == eventYear && today.get(Calendar.MONTH) == eventMonth && today.get(Calendar.DAY_OF_MONTH) == eventDay)
            ((List)markers).set(0, Boolean.valueOf(true));
        // DAY_OF_WEEK 1 is Sunday, so every Sunday shows the public-holiday flag even without a PH
        // event.
        if (dayOfWeek == 1)
            ((List)markers).set(1, Boolean.valueOf(true));
        String cycleKey = "";
        // Only the first Session of the day is used; because loadCycleDays orders by Date
        // descending, that is the day's row with the latest Date.
        if (!cycleDays.isEmpty() && cycleDays.containsKey(dateKey)) {
            cycleKey = ((Session)((ArrayList)cycleDays.get(dateKey)).get(0)).message;
        }
        dayView.year = eventYear;
        dayView.month = eventMonth;
        dayView.day = eventDay;
        dayView.dateString = Integer.toString(eventDay);
        // Only cells in this page's own month are clickable; the leading and trailing days from
        // neighbouring months are not.
        dayView.clickable = dayView.month == month;
        dayView.markers = new ArrayList((Collection)markers);
        String subText = cycleKey;
        // A non-empty cycle day is shown as "Day " plus its value, so "3" becomes "Day 3"; an
        // empty value leaves the subtext empty.
        if (!cycleKey.equals(""))
            subText = "Day " + cycleKey;
        dayView.subText = subText;
        // Adding to DATE rolls over month and year ends, so the 42 cells cover consecutive days.
        gridCalendar.add(Calendar.DATE, 1);
    }
    gridLayout.invalidate();
    ListView eventList = (ListView) rootView.findViewById(R.id.date_event_list);
    String key;
    // Builds the same "yyyy-mm" key EventLoader uses; month > 8 covers October to December, where
    // no zero is needed, and month 2 gives "yyyy-03".
    if (month > 8)
        key = year + "-" + (month + 1);
    else
        key = year + "-0" + (month + 1);
    if (!monthEvents.isEmpty() && monthEvents.containsKey(key)) {
        // The adapter receives the map's own list, not a copy.
        ArrayList list = (ArrayList) monthEvents.get(key);
        eventAdapter = new MixedListAdapter(this, list);
    } else
        eventAdapter = new MixedListAdapter(this);
    eventList.setAdapter(eventAdapter);
    // List taps go to an ItemClickHandler bound to this fragment.
    eventList.setOnItemClickListener(new ItemClickHandler(this, 5));
    return rootView;
  }

}
