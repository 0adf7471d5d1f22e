/*
 * Shows a student's ValriVo records in a pull-to-refresh list with two tabs: today's records from
 * the DAO, and a history tab read from the local medical_caring table between a start and an end
 * date. onCreate reads the account and student IDs from the arguments, builds the helpers and sets
 * a default range of the last seven days. onCreateView binds the views, loads the selected tab and
 * attaches the adapter. Tab clicks and date-dialog callbacks all go through loadRecords and then
 * updateFooter, which share the records list with the adapter. The dialog button handler must
 * store its button before onDateSet will apply a date.
 */
package app.valrivo;

import app.listener.FragmentCallback;

import app.background.FocusChangeHandler;
import app.background.ItemClickHandler;
import app.background.RecordListAdapter;

import app.core.TaskHolder;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;

import app.data.AppDataHelper;

import app.holder.SearchViewListener;

import app.media.RecordComparator;

import app.model.BilingualEntry;
import app.model.ValriVo;
import app.model.SchoolInfo;

import app.net.ToolbarHelper;

import app.request.EClassRequestBuilder;

import app.callback.ImageSelectCallback;

import app.audio.AudioPlayer;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@SuppressLint("NewApi")
public class ValriVoFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Root of the inflated layout; it is null until onCreateView runs.
	 */
	public View view;

	public Button valriVoHistoryB;
	public RelativeLayout valriVoTopPayList;
	public RelativeLayout valriVoDatePickList;
	public TextView valriVoNewTextView;
	public TextView newValriVoCounter;
	public TextView FromTextView;
	public TextView ToTextView;
	public ImageView imageCalender;

	public PullToRefreshListView valriVoListView;

	/**
	 * Built from the application's AES key in onCreate.
	 */
	public AppDataHelper service;
	
	public int userID;
	public int studentID;
	
	//for search bar
	public MenuItem search;
	public SearchView searchView;

	public View emptyFooterView;

	/**
	 * 0 is the today tab and 1 is the history tab; updateTabStyles treats any non-zero value as
	 * history.
	 */
	public int selectedTab;
	
	/**
	 * Which label the next onDateSet writes: 0 for the start date, 1 for the end date, -1 for
	 * neither. It is reset to -1 after each date is set.
	 */
	public int pickTarget = -1;
	/**
	 * An empty string means no override; when it is non-empty, onCreateView copies it and ToDate
	 * over the default range.
	 */
	public String FromDate = "";
	public String ToDate = "";
	/**
	 * startDate and endDate are yyyy-MM-dd strings, so comparing them as text in the SQL query
	 * orders them the same as calendar dates.
	 */
	public String startDate;
	public String endDate;

	/**
	 * The last button index from onClick(DialogInterface). The initial 0 matches neither
	 * BUTTON_NEGATIVE (-2) nor BUTTON_NEUTRAL (-3), so onDateSet ignores dates until a button has
	 * been recorded.
	 */
	public int dialogWhich;
	
	public int newHomeWorkCount;
	public GroupMessageDao valriVoDao;
	/**
	 * The same list object is handed to the adapter in onCreateView, so loadRecords fills it in
	 * place and never replaces it.
	 */
	public ArrayList<ValriVo> records;
	public RecordListAdapter adapter;
	public EClassRequestBuilder apiClient;
	public SchoolInfo si;
	public EClassDatabase studentDao;
	public MyApplication app;
	public String sessionId;

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, so 1 is added, and month and day get a leading zero
		// below 10. For example, month index 2 and day 7 give "-03-07".
		String newDate = year + "-"
				+ ((month + 1 >= 10) ? "" : "0") + (month + 1) + "-"
				+ ((day >= 10) ? "" : "0") + day;

		// Only the negative and neutral buttons apply the picked date; with the neutral button the
		// range is also checked and reloaded.
		if(dialogWhich == DialogInterface.BUTTON_NEGATIVE || dialogWhich == DialogInterface.BUTTON_NEUTRAL)
		{
			if (pickTarget == 0) {
				startDate = newDate;
				FromTextView.setText(newDate);
			}
			if (pickTarget == 1) {
				endDate = newDate;
				ToTextView.setText(newDate);
			}
			// The new date stays in the field and the label even when the check below rejects the
			// range; only the reload is skipped.
			pickTarget = -1;
			
			
			if(dialogWhich == DialogInterface.BUTTON_NEUTRAL)
			{
				Boolean comfirm = true;
				String message = "";

				String[] strFrom_PublishDate;
				// Both labels must hold dash-separated year, month and day text, as written by
				// onDateSet and loadRecords; any other text makes the parsing or the tt and pp
				// indexing throw.
				strFrom_PublishDate = FromTextView.getText().toString().split("-");

				int[] tt = new int[strFrom_PublishDate.length];
				for(int i=0;i<strFrom_PublishDate.length;i++)
				{
					tt[i]=Integer.parseInt(strFrom_PublishDate[i].trim());
				}
				int fromYear = tt[0];
				int fromMonth = tt[1];
				int fromDay = tt[2];
				
				String[] strTo_PublishDate;
				strTo_PublishDate = ToTextView.getText().toString().split("-");

				int[] pp = new int[strTo_PublishDate.length];
				for(int i=0;i<strTo_PublishDate.length;i++)
				{
					pp[i]=Integer.parseInt(strTo_PublishDate[i].trim());
				}
				int toYear = pp[0];
				int toMonth = pp[1];
				int toDay = pp[2];
	
	
				// The end month may be at most one after the start month, counted across years
				// (December to January is one). Within the same month the end day may not come before
				// the start day. In the next month it may not pass the start day, so the 10th to
				// the 10th of the next month passes and the 10th to the 11th is over the limit.
				int duration_year = toYear-fromYear;
				// Months are counted across years. For example, from month 11 day 20 to month 1
				// day 15 of the next year gives 1 - 11 + 12 = 2, which is over the limit. From
				// month 12 day 10 to month 1 day 10 gives 1, with a day difference of 0, so it
				// passes.
				int duration_month = toMonth-fromMonth+12*(toYear-fromYear);
				int duration_day = toDay-fromDay;
				
				// validate the date
				// year
				if(duration_year<0)
				{
					comfirm = false;
					//date format invalid
					message = app.getString(R.string.ehomework_invalid_duration);
				}
				else if(duration_year>0 && duration_month>1)
				{
					comfirm = false;
					//duration exceeds limit
					message = app.getString(R.string.ehomework_duration_over_limit);
				}
				
				//month
				if(duration_month<0 && comfirm)
				{
					comfirm = false;
					//date format invalid
					message = app.getString(R.string.ehomework_invalid_duration);
				}
				else if(duration_month>1 && comfirm)
				{
					comfirm = false;
					//month exceeds limit
					message = app.getString(R.string.ehomework_duration_over_limit);
				}
				
				//Day
				if(duration_day<0 && comfirm && duration_month==0)
				{
					comfirm = false;
					//date format invalid
					message = app.getString(R.string.ehomework_invalid_duration);
				}
				else if(duration_day>0 && comfirm && duration_month==1)
				{
					comfirm = false;
					//duration exceeds limit
					message = app.getString(R.string.ehomework_duration_over_limit);
				}

				if(!comfirm)
				{
					Toast.makeText(app, message, Toast.LENGTH_LONG).show();
				}
				if(comfirm)
				{
					// The reload uses the startDate and endDate fields, so the labels and the
					// query agree.
					loadRecords(selectedTab);
					updateFooter();	
				}
			}
			
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to be called and the search item to exist.
		setHasOptionsMenu(true);
		
		Bundle bundle = getArguments();
		selectedTab = 0;
		if (bundle != null) {
			userID = bundle.getInt("AppAccountID");
			studentID = bundle.getInt("AppStudentID");
		}

		apiClient = new EClassRequestBuilder();
		// The cast requires the application context to be a MyApplication.
		app = (MyApplication) getActivity().getApplicationContext();
		service = new AppDataHelper(app.getAesKey());

		studentDao = new EClassDatabase(app);
		valriVoDao = new GroupMessageDao(app, 2);

		AudioPlayer.getInstance(getActivity().getApplicationContext());

		emptyFooterView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);

		// The student's remark value is used as the school code to look up si.
		BilingualEntry studentInfo = studentDao.getStudent(studentID);
		si = studentDao.getSchoolByCode(studentInfo.remark);
		sessionId = MyApplication.getSessionId(userID, getActivity().getApplicationContext());
		records = new ArrayList<ValriVo>();
		
		//for date picker
	    Date date = new Date();
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    endDate = format.format(date);
	    // The default range runs from seven days before today up to today, both in yyyy-MM-dd
	    // form.
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    cal.add(Calendar.DAY_OF_YEAR, -7);
	    startDate = format.format(cal.getTime());
	    
	    DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		fragment.dateSetListener = this;
		fragment.clickListener = this;
		
		//for number of counter
		newHomeWorkCount = 0;
		// Counted once at creation; onCreateView shows this number and does not recount it.
		newHomeWorkCount = valriVoDao.getTodayValriVo(studentID).size();
	}
	
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).openDrawer();
			// The home button opens the drawer and consumes the event.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.medical_caring_menu_item, menu);
		search = menu.findItem(R.id.search_medical_caring);
		search.setActionView(R.layout.school_search_view);
		RelativeLayout searchBoxLayout = (RelativeLayout) search.getActionView();
		searchView = (SearchView) searchBoxLayout.findViewById(R.id.search_view);
		
		searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
		// The keyboard action key shows Done rather than a search action.
		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		searchText.setHintTextColor(getResources().getColor(R.color.white,null));
		searchText.setHint(getString(R.string.search_medical_caring));

		// Query, focus and expand events are passed to separate handler objects, each given this
		// fragment and a code number.
		searchView.setOnQueryTextListener(new ImageSelectCallback(this, 11));
		
		searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 1));

		search.setOnActionExpandListener(new SearchViewListener(this, 1));
	}
	
	 @Override
	 public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
	 view = inflater.inflate(R.layout.fragment_medical_caring, container,
	 false);
	 
	 valriVoTopPayList = (RelativeLayout)
	 view.findViewById(R.id.rl_valrivo_topay);
	 newValriVoCounter = (TextView)
	 view.findViewById(R.id.tv_new_valrivo_counter);
	 valriVoNewTextView = (TextView)
	 view.findViewById(R.id.tv_valrivo_new);
	 valriVoHistoryB = (Button)
	 view.findViewById(R.id.b_valrivo_history);
	  
	 valriVoDatePickList = (RelativeLayout)
	 view.findViewById(R.id.rl_valrivo_date_picker);
	 FromTextView = (TextView)
	 view.findViewById(R.id.tv_valrivo_start_date);
	 ToTextView = (TextView)
	 view.findViewById(R.id.tv_valrivo_end_date);
	 imageCalender = (ImageView)
	 view.findViewById(R.id.iv_valrivo_change_date_calendar);
	 
	// Set the toolbar
	 Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
	 toolbar.setTitle(R.string.medical_caring);
	 ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar,
	 R.drawable.ic_menu_white_24dp, true);
	 
	 // valrivo counter
	 if(newHomeWorkCount!=0)
		 newValriVoCounter.setText(String.valueOf(newHomeWorkCount));
	 else
		 newValriVoCounter.setVisibility(View.INVISIBLE);

	  
	 valriVoTopPayList.setOnClickListener(this);
	 valriVoHistoryB.setOnClickListener(this);
	 imageCalender.setOnClickListener(this);
	 
	 adapter = new RecordListAdapter(this, records);
		
		// Applies a FromDate and ToDate override before the first load, so loadRecords writes them
		// into the labels.
		if (!FromDate.equals("")) {
			startDate = FromDate;
			endDate = ToDate;
		}

	 // set the text color
	 updateTabStyles();
	 // This runs before valriVoListView is assigned. That works because loadRecords does not
	 // touch the list view, but updateFooter does, so it comes last.
	 loadRecords(selectedTab);
	 
	 //init for pull to refresh
	 valriVoListView = (PullToRefreshListView) view.findViewById(R.id.lv_valrivo_list);
	 View header = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header,null);
	 // The header is not selectable, and it shifts the positions of list items by one in the
	 // underlying list view.
	 valriVoListView.getRefreshableView().addHeaderView(header,null,false);
	 //add adapter
	 valriVoListView.setAdapter(adapter);
	 valriVoListView.setPullLabel(getString(R.string.pull_to_refresh));
	 valriVoListView.setRefreshingLabel(getString(R.string.refreshing));
	 valriVoListView.setReleaseLabel(getString(R.string.release_to_refresh));
	 
	 valriVoListView.setOnRefreshListener(new FragmentCallback(this, 9));
	 valriVoListView.setOnItemClickListener(new ItemClickHandler(this, 1));
	 	 	 
	 updateFooter();
	 return view;
	 }

		public final void updateFooter() {
			// The footer counts make the step idempotent: the empty-list footer is added only when
			// exactly one footer is present and removed only when two are present, so repeated
			// calls never add it twice or remove it when it is missing.
			if (records.isEmpty() 
					&& valriVoListView.getRefreshableView().getFooterViewsCount() == 1) {

				valriVoListView.getRefreshableView().addFooterView(emptyFooterView, null, false);
			} else if (!records.isEmpty() 
					&& valriVoListView.getRefreshableView().getFooterViewsCount() == 2) {
				valriVoListView.getRefreshableView().removeFooterView(emptyFooterView);
			}
		}
		
		
		public final void loadRecords(int tab) {
			// Clearing and notifying first keeps stale rows from showing while the new set loads;
			// a tab value other than 0 or 1 leaves the list empty.
			records.clear();
			adapter.notifyDataSetChanged();

			switch (tab) {
			case 1:
				// The date row and labels are refreshed from startDate and endDate on every
				// history load.
				valriVoDatePickList.setVisibility(View.VISIBLE);
				FromTextView.setText(startDate);
				ToTextView.setText(endDate);
				
				// The opened database is closed again after the cursor is done, so each history
				// load opens and closes it once.
				valriVoDao.database = TaskHolder.getInstance().openDatabase();
				ArrayList<ValriVo> rangeRecords = new ArrayList<ValriVo>();
				// the dates are passed as bind arguments
				String query = "select * from medical_caring WHERE AppStudentID=" + studentID
						+ " AND RecordDate >= ? AND RecordDate <= ? ORDER BY RecordDate DESC";
				// The date bounds are inclusive at both ends; studentID is an int written straight
				// into the SQL text.
				Cursor cursor = valriVoDao.database.rawQuery(query,
						new String[] { String.valueOf(startDate), String.valueOf(endDate) });
				if (cursor.moveToFirst()) {
					do {
						rangeRecords.add(new ValriVo(
								cursor.getInt(cursor.getColumnIndex("AppValriVoID")),
								cursor.getInt(cursor.getColumnIndex("RecordID")),
								cursor.getString(cursor.getColumnIndex("RecordDate")),
								cursor.getString(cursor.getColumnIndex("RecordTime")),
								cursor.getString(cursor.getColumnIndex("StatusName")),
								cursor.getString(cursor.getColumnIndex("Charactor")),
								cursor.getString(cursor.getColumnIndex("Color")),
								cursor.getString(cursor.getColumnIndex("BehaviourOne")),
								cursor.getString(cursor.getColumnIndex("BehaviourTwo")),
								cursor.getString(cursor.getColumnIndex("MealSection")),
								cursor.getString(cursor.getColumnIndex("Duration")),
								cursor.getString(cursor.getColumnIndex("url")),
								studentID));
					} while (cursor.moveToNext());
				}
				cursor.close();
				TaskHolder.getInstance().closeDatabase();
				records.addAll(rangeRecords);
				// The rows are re-sorted with RecordComparator after the query's own descending
				// order.
				Collections.sort(records, new RecordComparator(1));
				break;
			case 0:
				valriVoDatePickList.setVisibility(View.GONE);
				records.addAll(valriVoDao.getTodayValriVo(studentID));
				break;
			}
						
			// The adapter shows records itself; the loaded records become what its search filters.
			ArrayList items = adapter.allItems;
			items.clear();
			items.addAll(records);
			adapter.notifyDataSetChanged();
	}
		
		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_valrivo_topay:
				selectedTab = 0;
				updateTabStyles();
				// Each tab click restyles the tabs, reloads the records, then fixes the footer, in
				// that order, because the footer depends on the reloaded list.
				loadRecords(selectedTab);
				updateFooter();
				break;
			case R.id.b_valrivo_history:
				selectedTab = 1;
				updateTabStyles();
				loadRecords(selectedTab);
				updateFooter();
				break;
			case R.id.iv_valrivo_change_date_calendar:
				Fragment fragment = new ValriVoDatePickFragment();
				Bundle bundle = new Bundle();
				// The date-pick screen gets the dates currently shown in the labels and the
				// current tab under these keys.
				bundle.putString("StartDateString", FromTextView.getText().toString());
				bundle.putString("EndDateString", ToTextView.getText().toString());
				bundle.putInt("CURRENT", selectedTab);
				fragment.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// fragment open transition
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.replace(R.id.fl_main_container, fragment, null);
				// Adding the transaction to the back stack lets the back button return here, and
				// onResume then runs again.
				ft.addToBackStack(null);
				ft.commit();
				break;
			}
			
			// Runs after every click, including clicks on unlisted views. It clears the query
			// without submitting it, then collapses the search, so search must already have been
			// set by onCreateOptionsMenu.
			searchView.setQuery("", false);
			searchView.clearFocus();
			search.collapseActionView();
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Only stores the button; the date is handled in onDateSet, which reads this value.
			dialogWhich = which;
			
		}
		
		
		/**
		 * The selected tab gets the light grey background with black text, and the other tab gets
		 * the action bar colour with blue text.
		 */
		public final void updateTabStyles() {
			if (selectedTab == 0) {
				valriVoTopPayList.setBackgroundResource(R.color.light_grey);
				valriVoNewTextView.setBackgroundResource(R.color.light_grey);
				valriVoNewTextView.setTextColor(getResources().getColor(R.color.black));
				valriVoHistoryB.setBackgroundResource(R.color.actionbar_color);
				valriVoHistoryB.setTextColor(getResources().getColor(R.color.tab_text_blue));
				
				// Date-row visibility is set here and again in loadRecords, so calling either one
				// alone still shows or hides it correctly for the tab.
				valriVoDatePickList.setVisibility(View.GONE);
			} else {
				valriVoTopPayList.setBackgroundResource(R.color.actionbar_color);
				valriVoNewTextView.setBackgroundResource(R.color.actionbar_color);
				valriVoNewTextView.setTextColor(getResources().getColor(R.color.tab_text_blue));
				
				valriVoDatePickList.setVisibility(View.VISIBLE);
				
				valriVoHistoryB.setBackgroundResource(R.color.light_grey);
				valriVoHistoryB.setTextColor(getResources().getColor(R.color.black));
			}
		}
		@Override
		public final void onResume() {
			super.onResume();
			// The host activity must be a MainActivity; this call runs on every resume, including
			// a return from the date-pick screen.
			MainActivity act = (MainActivity) getActivity();
			act.setCheckedNavItem(26, 0);
		}
}
