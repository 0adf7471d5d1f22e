/*
 * Shows a student's ValriVo records in two tabs, today's items and a date-range history, read from
 * the local SQLite store, and refreshes that store from the school's intranet API on
 * pull-to-refresh. onCreate resolves the account, student, school and session and sets the default
 * history range. onCreateView binds the views, then calls updateValriVoView, updateValriVoList and
 * generateFooter in that order; tab clicks repeat all three, while date submission and refresh
 * completion repeat the last two. The fragment's valriVoList is the same list the adapter reads,
 * so each update clears and refills it and then notifies the adapter. Tapping an item or the
 * calendar icon replaces the main container with another fragment, passing the tab and history
 * range as arguments.
 */
package com.ralravik.eclass.valrivo;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.ValriVoSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import app.audio.AudioPlayer;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AppNotification;
import com.ralravik.eclass.utils.ValriVo;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, for the date picker's date callback and for the date
 * picker's button callback; the two callbacks share state through dateSubmitIndex and
 * dateClickIndex.
 */
@SuppressLint("NewApi")
public class ValriVoFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener, DialogInterface.OnClickListener {
		/**
		 * Builds the plain JSON body that requestValriVoList encrypts before posting.
		 */
		private JsonWriterHandler jsonWriterHandler;
	
		//*** class system variable ***//
		private AccountSQLiteHandler myAccountSQLiteHandler;
		/**
		 * Local store for the student's items; the list is always filled from here, and a server
		 * refresh only writes into it.
		 */
		private ValriVoSQLiteHandler myValriVoSQLiteHandler;
		private MyApplication applicationContext;
		private SharedPreferences mPreferences;
		
		/**
		 * Created in onCreate with this fragment as both its date listener and its button
		 * listener.
		 */
		private DatePickerFragment myDatePickerDialog;
	
		private Calendar mCalendar;
		/**
		 * Inflated once and reused, so generateFooter can add and remove this same instance as the
		 * footer.
		 */
		private View noitem_footer_view;
	
		//*** request queue for request list ***//
		public RequestQueue myRequestQueue;
	
		//*** Local variable ***//
		private View fragmentView;
		
		private Animator mCurrentAnimator;
	    private int mShortAnimationDuration;	
	
		//Buttons
		private Button b_valrivo_history;
	
		//TextView
		private TextView tv_new_valrivo_counter;
	
		private TextView tv_valrivo_start_date;
		private TextView tv_valrivo_end_date;
		private TextView tv_valrivo_new;
		
		//ImageView
		private ImageView iv_valrivo_change_date_calendar;
	
		//RelativeLayout
		private RelativeLayout rl_valrivo_topay;
		/**
		 * Holds the start and end dates and the calendar icon; it is visible only on the history
		 * tab.
		 */
		private RelativeLayout rl_valrivo_date_picker;
	
		//Session ID
		private String sessionID;
	
		//*** PullToRefreshListView ***//
		private PullToRefreshListView lv_valrivo_list;
	
		//*** ValriVo List ***//
		private ArrayList<AppNotification> valriVoList;
	
		/**
		 * Built over the fragment's valriVoList itself, so clearing or refilling that list changes
		 * what the adapter shows.
		 */
		private ValriVoAdapter valriVoAdapter;
	
		//*** Local Variable ***//
		private int appAccountID;
		private int appStudentID;
		/**
		 * Selected tab: 0 (TODAY) lists today's items, 1 (HISTORY) lists the stored range. Taken
		 * from the arguments so that returning from a child fragment reopens the same tab.
		 */
		private int CURRENT; //To count To pay and History
		
		private Student student;
		private School school;
	
		//DatePicking
		private String historyEndDate;
		/**
		 * Both history dates are "yyyy-MM-dd" strings. They are passed unchanged to the range
		 * query and shown as is; isDateValid parses them back from the text views.
		 */
		private String historyStartDate;
		private String sevenDaysBeforeString;
	
		/**
		 * Number of today's stored items, shown as the badge on the today tab; the badge is hidden
		 * when the count is 0.
		 */
		private int todayValriVoCounter;
	
		//Global variable
		public final int TODAY = 0; //CURRENT
		public final int HISTORY = 1; //CURRENT
		
		private AESHandler aesHandler;
		
		/**
		 * Appended directly after the school's intranet URL, so that URL must supply any slash
		 * needed between the two.
		 */
		private final String SCHOOLAPISUFFIX = "eclassappapi/index.php";
	
		
		/**
		 * Every lookup here runs before onCreateView, and onCreateView relies on
		 * todayValriVoCounter, CURRENT and the history dates set here.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			jsonWriterHandler = new JsonWriterHandler();
			//Variable cast
			applicationContext = (MyApplication)getActivity().getApplicationContext();
			applicationContext.setFragmentTag("medical caring");
			// The key comes from the application, and the same handler encodes each request and
			// decodes each response.
			aesHandler = new AESHandler(applicationContext.getAESKey());
			
			ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			// The action bar can be absent, so the title is set only when it exists.
			if (actionBar != null){actionBar.setTitle(getString(R.string.medical_caring));	}
			
			mPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
	
			myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
			myValriVoSQLiteHandler = new ValriVoSQLiteHandler(applicationContext);
	
			// The shared application-wide queue; requestValriVoList adds its request to the
			// same queue.
			myRequestQueue = AudioPlayer.getInstance(getActivity().getApplicationContext()).getRequestQueue();
	
			// Inflated with no parent because it is attached to the list later as a footer.
			noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
	
			//Get Account info
			appAccountID = ((MainActivity) getActivity()).getAppAccountID();
			appStudentID = ((MainActivity) getActivity()).getAppStudentID();
			
			// The school is found through the student's school code; its intranet URL and the
			// school object are both used in requestValriVoList.
			student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
			school = myAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());
	
			// The session is looked up per account and is sent with every refresh request.
			sessionID = MyApplication.getSessionId(appAccountID, getActivity().getApplicationContext());
	
			valriVoList = new ArrayList<AppNotification>();
	
			//For picking Date
			Date dateToday = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			historyEndDate = sdf.format(dateToday);
	
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateToday);
			// Calendar.add rolls across month and year boundaries; for example, the 3rd of January
			// minus 7 days is the 27th of the previous December. This gives a default history
			// range of eight calendar days including both ends.
			calendar.add(Calendar.DAY_OF_YEAR, -7);
	
			historyStartDate = sdf.format(calendar.getTime());
	
			sevenDaysBeforeString = historyStartDate;
	
			//To have a calendar instance for showing dialog
			mCalendar = Calendar.getInstance();
	
			//Initializing Date picking handler
			myDatePickerDialog = new DatePickerFragment();
			myDatePickerDialog.setOnDateSetListener(this);
			myDatePickerDialog.setOnClickListener(this);
			// Arguments exist only when another fragment reopens this one, for example the web
			// view or the date-pick screen.
			Bundle bundle = getArguments();
			//Initializing CURRENT counter
			CURRENT = 0;
			todayValriVoCounter = 0;	
	
			//If this is a fragment with history differ from default
			if(bundle != null){
				// getInt returns 0 when the key is missing, which selects the today tab.
				CURRENT = bundle.getInt("CURRENT");
				GlobalFunction.showLog("i", "MeidcalCaring CURRENT", "get CURRENT  in MeidcalCaringfragment:"+CURRENT);
				// The end date is read only when the start date key is present, so both defaults
				// are kept unless a caller passes the range.
				if (bundle.containsKey("HistoryStartDate")) {
					historyStartDate = bundle.getString("HistoryStartDate");	
					historyEndDate = bundle.getString("HistoryEndDate");
				}
			}
	
			final ArrayList<ValriVo> refreshedValriVoTodayDB = myValriVoSQLiteHandler.getValriVoToday(appStudentID);
			// Counted from the local store only; the count changes again after a server refresh
			// completes.
			todayValriVoCounter = refreshedValriVoTodayDB.size();
		}
	
		/**
		 * The views must be bound before updateValriVoView and updateValriVoList run, because both
		 * set visibility and text on them.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
			fragmentView = inflater.inflate(
					R.layout.fragment_medical_caring, container, false);
	
			//Cast UI objects into variables start
	
			//RelativeLayout
			rl_valrivo_topay = (RelativeLayout)fragmentView.findViewById(R.id.rl_valrivo_topay);
	
			//TextView and Button
			tv_new_valrivo_counter = (TextView)fragmentView.findViewById(R.id.tv_new_valrivo_counter);
			tv_valrivo_new = (TextView)fragmentView.findViewById(R.id.tv_valrivo_new);
			b_valrivo_history = (Button)fragmentView.findViewById(R.id.b_valrivo_history);
	
			//RelativeLayout
			rl_valrivo_date_picker = (RelativeLayout)fragmentView.findViewById(R.id.rl_valrivo_date_picker);
	
			//TextView
			tv_valrivo_start_date = (TextView)fragmentView.findViewById(R.id.tv_valrivo_start_date);
			tv_valrivo_end_date = (TextView)fragmentView.findViewById(R.id.tv_valrivo_end_date);
	
			//ImageView
			iv_valrivo_change_date_calendar = (ImageView)fragmentView.findViewById(R.id.iv_valrivo_change_date_calendar);
	
			//Cast UI objects into variables end
	
			
			//Initialize number in tv_valrivo_new
			if(todayValriVoCounter!= 0){
				tv_new_valrivo_counter.setText(String.valueOf(todayValriVoCounter));
			}
			else{
				// INVISIBLE rather than GONE, so the badge keeps its space in the layout when it
				// is hidden.
				tv_new_valrivo_counter.setVisibility(View.INVISIBLE);
			}
	
			//Set OnClickListeners
			rl_valrivo_topay.setOnClickListener(this);
			b_valrivo_history.setOnClickListener(this);
			iv_valrivo_change_date_calendar.setOnClickListener(this);
	
			//Initializing the adapter 
			valriVoAdapter = new ValriVoAdapter(valriVoList);
	
			//Update UI according to CURRENT
			updateValriVoView();
			// Fills the list from the local store before the list view is wired up, so cached
			// items appear without a network call.
			updateValriVoList(CURRENT);
	
			//Cast ListView into variable start
			lv_valrivo_list = (PullToRefreshListView)fragmentView.findViewById(R.id.lv_valrivo_list);			
			//Cast ListView into variable end
	
			//Add Empty Header View
			View empty_header_view = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
			// Added as a header that cannot be selected. Header rows shift the click positions,
			// which is why onItemClick subtracts from the position.
			lv_valrivo_list.getRefreshableView().addHeaderView(empty_header_view, null, false);
			
	
			lv_valrivo_list.setAdapter(valriVoAdapter);
			lv_valrivo_list.setPullLabel(getString(R.string.pull_to_refresh));
			lv_valrivo_list.setRefreshingLabel(getString(R.string.refreshing));
			lv_valrivo_list.setReleaseLabel(getString(R.string.release_to_refresh));
	
			// Each pull records the current time as the last-updated label and then starts a
			// server request. The spinner stops only in one of the request's completion paths.
			lv_valrivo_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Do work to refresh the list here.
					Timestamp currentTimeStamp = new Timestamp((new Date()).getTime());
	
					String mLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
					requestValriVoList(sessionID);
				}
			});
	
	
			lv_valrivo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					GlobalFunction.showLog("i", "onItemClick", "onItemClick");
					//Send medical caring web view url to Web View page
					Bundle bundle = new Bundle();
					GlobalFunction.showLog("i", "onItemClick", "VALRIVO");
					// The position counts header rows ahead of the items, so two are subtracted to
					// index valriVoList; for example, position 2 opens item 0. The items are
					// stored as AppNotification and cast back to ValriVo.
					bundle.putString("ValriVoURL", ((ValriVo)valriVoList.get(position-1-1)).geturl() + "&parLang=" + GlobalFunction.getLanguage());
					bundle.putInt("AppValriVoID", ((ValriVo)valriVoList.get(position-1-1)).getappValriVoID());
					// The tab and, on history, the range are passed on so the fragment can be
					// rebuilt in the same state when it is shown again.
					bundle.putInt("CURRENT", CURRENT);
					//If current is in history update history start date and end date
					if(CURRENT == HISTORY){
						bundle.putString("HistoryStartDate", historyStartDate);
						bundle.putString("HistoryEndDate", historyEndDate);
					}
					Fragment valriVoWebView = new ValriVoWebViewFragment();
					valriVoWebView.setArguments(bundle);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// replace discards this fragment's views; it is recreated from the arguments
					// it was given.
					fragmentTransaction.replace(R.id.fl_main_container, valriVoWebView);
					fragmentTransaction.commit();
				}
			});
	
			// Needs lv_valrivo_list, which is assigned above, so it runs last.
			generateFooter();
			
			return fragmentView;
		}
	
		//OnClick handler
		@Override
		public void onClick(View v){
			// The tab clicks reset CURRENT and redraw in the same order as onCreateView, and the
			// calendar icon opens the date-pick screen instead of the dialog.
			switch(v.getId()){
			case R.id.rl_valrivo_topay:
				CURRENT = 0;
	
				updateValriVoView();
				updateValriVoList(CURRENT);
				generateFooter();
				break;
			case R.id.b_valrivo_history:
				CURRENT = 1;
	
				updateValriVoView();
				updateValriVoList(CURRENT);
				generateFooter();
				break;
			// The calendar icon only does something when the picker row is visible, which happens
			// only on the history tab.
			case R.id.iv_valrivo_change_date_calendar:
				GlobalFunction.showLog("i", "onClick", "iv_valrivo_change_date_calendar");
				goToValriVoPick();
				break;
			}
		}
		
		/**
		 * Hands the dates currently shown and the tab to the date-pick fragment, which replaces
		 * this one in the main container.
		 */
		private void goToValriVoPick(){
			GlobalFunction.showLog("i", "ValriVoFragment", "goToValriVoPick");
			
			Fragment valriVoDatePickFragment = new ValriVoDatePickFragment();
			Bundle bundle = new Bundle();
			bundle.putString("StartDateString", tv_valrivo_start_date.getText().toString());
			bundle.putString("EndDateString", tv_valrivo_end_date.getText().toString());
			bundle.putInt("CURRENT", CURRENT);
			valriVoDatePickFragment.setArguments(bundle);
			
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.replace(R.id.fl_main_container, valriVoDatePickFragment);
			fragmentTransaction.commit();
		}
	
		//Function for updating medical caring Top button' views
		public void updateValriVoView(){
			//Based on CURRENT, set the background color for selection
			if(CURRENT == TODAY){
				// The selected tab is drawn light grey with black text; the other tab uses the
				// action bar colour and blue text.
				rl_valrivo_topay.setBackgroundResource(R.color.light_grey);
				tv_valrivo_new.setBackgroundResource(R.color.light_grey);
				tv_valrivo_new.setTextColor(getResources().getColor(R.color.black));
	
				b_valrivo_history.setBackgroundResource(R.color.actionbar_color);
				b_valrivo_history.setTextColor(getResources().getColor(R.color.tab_text_blue));
				rl_valrivo_date_picker.setVisibility(View.GONE);
			}
			else{
				rl_valrivo_topay.setBackgroundResource(R.color.actionbar_color);
				tv_valrivo_new.setBackgroundResource(R.color.actionbar_color);
				tv_valrivo_new.setTextColor(getResources().getColor(R.color.tab_text_blue));
				rl_valrivo_date_picker.setVisibility(View.VISIBLE);
	
				b_valrivo_history.setBackgroundResource(R.color.light_grey);
				b_valrivo_history.setTextColor(getResources().getColor(R.color.black));
			}
		}
	
		//Function for updating medical caring list' views
		public void updateValriVoList(int pageStatus){
			// Clear all item in valriVoList for updating
			valriVoList.clear();
			// Notifying right after clearing keeps the adapter's count in step with the emptied
			// list before it is refilled.
			valriVoAdapter.notifyDataSetChanged();
			
			// Any value other than TODAY or HISTORY leaves the list empty.
			switch(pageStatus){
			//To pay
			case TODAY:
				// Also set by updateValriVoView; hidden here too so the list update alone
				// leaves the picker in the right state.
				rl_valrivo_date_picker.setVisibility(View.GONE);
				valriVoList.addAll(myValriVoSQLiteHandler.getValriVoToday(appStudentID));				
				break;
	
				//History
			case HISTORY:
				rl_valrivo_date_picker.setVisibility(View.VISIBLE);
	
				// The history range is written into the text views here because isDateValid and
				// goToValriVoPick read the dates back from these views.
				tv_valrivo_start_date.setText(historyStartDate);
				tv_valrivo_end_date.setText(historyEndDate);
	
				// Both ends are passed as "yyyy-MM-dd" strings; the result is then sorted with
				// DateComparator.
				valriVoList.addAll(myValriVoSQLiteHandler.getValriVoWithStartDateAndEndDate(appStudentID, historyStartDate, historyEndDate));
				//Sort the valriVo by date
				Collections.sort(valriVoList, new DateComparator());
	
				break;
			}
			// A second notify after refilling is needed, because the list was changed after the
			// first one.
			valriVoAdapter.notifyDataSetChanged();
		}
	
		//private function for loading medical caring list request from server
		private void requestValriVoList(String sessionID){
			myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID).getUserID();
			
			// The request identifies the student by their intranet user ID, not by the app's local
			// student ID.
			final int studentIntranetID = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID).getUserID();
			String valriVoListUrl = school.getIntranetURL() + SCHOOLAPISUFFIX; 
			
			JSONObject valriVoJsonRequest = new JSONObject();
			try {
				// If building the body throws, the empty JSONObject created above is encoded and
				// sent instead.
				valriVoJsonRequest = jsonWriterHandler.writemedicalCaringJsonRequest(sessionID, studentIntranetID, school);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject encodeValriVoRequest = aesHandler.EncodeInfo(valriVoJsonRequest.toString());
			// The encrypted object is posted as the JSON body, and the listener receives the
			// encrypted reply.
			JsonObjectRequest homeListRequest = new JsonObjectRequest(Request.Method.POST, valriVoListUrl, encodeValriVoRequest, 
					new Response.Listener<JSONObject>() {
					// The parsed array is held in a listener field so the background task created
					// below can read it.
					JSONArray valriVoArray = new JSONArray();
		
					@Override
					public void onResponse(JSONObject encodeResponse) {
						// The response is decrypted first, and only the decoded object is searched
						// for Result.ValriVo.
						JSONObject object = aesHandler.DecodeInfo(encodeResponse);
						
						// If Result or ValriVo is missing, the stored items are kept and the
						// refresh ends without changes.
						try {
							valriVoArray = object.getJSONObject("Result").getJSONArray("ValriVo");
						} catch (JSONException e1) {
							e1.printStackTrace();
							lv_valrivo_list.onRefreshComplete();
							Toast.makeText(applicationContext, applicationContext.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
							return;
						}
						GlobalFunction.showLog("i", "requestValriVoList", "requestValriVoList0 ValriVo length is:" + valriVoArray.length());
						
						// Parsing and the database writes run off the main thread; onPostExecute
						// then runs on the main thread and touches the views.
						new AsyncTask<String, String, String>(){
							@Override
							protected String doInBackground(String... arg0) {
								Jsonparser jsonparser = new Jsonparser();
	
								ArrayList<ValriVo> valriVoALL = jsonparser.parseValriVoItems(appStudentID, valriVoArray);		
								// The student's stored items are cleared before insertion, so an
								// empty server array leaves the store empty and the list shows the
								// no-item footer.
								myValriVoSQLiteHandler.clearCurrentValriVo(appStudentID);
								GlobalFunction.showLog("i", "requestValriVoList", "refresh size is:" + valriVoALL.size());
	
								if(!valriVoALL.isEmpty()){
									myValriVoSQLiteHandler.addMedicalCaringsWithSQLiteStatement(valriVoALL);
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(String result){
								super.onPostExecute(result);
								// The view is redrawn for whichever tab is selected when the task
								// ends, not the tab selected when the pull started.
								updateValriVoList(CURRENT);
	
								// The badge is recomputed from the store, so it matches the data
								// just written.
								final ArrayList<ValriVo> refreshedValriVoTodayDB = myValriVoSQLiteHandler.getValriVoToday(appStudentID);
								if(!refreshedValriVoTodayDB.isEmpty()){
									todayValriVoCounter = refreshedValriVoTodayDB.size();
									tv_new_valrivo_counter.setVisibility(View.VISIBLE);
									tv_new_valrivo_counter.setText(String.valueOf(todayValriVoCounter));
								}
								else{
									tv_new_valrivo_counter.setVisibility(View.INVISIBLE);
								}
	
								generateFooter();
								GlobalFunction.showLog("i", "onPostExecute", "onPostExecute");
								// Called last, so the spinner stops only after the list and footer
								// are updated.
								lv_valrivo_list.onRefreshComplete();
							}
							
						}.execute();
						}}, new Response.ErrorListener() {
							// On a network error or timeout the cached items stay on screen; only
							// the spinner stops and a toast is shown.
							@Override
							public void onErrorResponse(VolleyError arg0) {
								GlobalFunction.showLog("i", "Volley_error", "valrivo error");
								lv_valrivo_list.onRefreshComplete();
								Toast.makeText(applicationContext, applicationContext.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
							}	
						});	
	
						// Each attempt waits up to 20000 ms, with Volley's default retry count and
						// backoff multiplier.
						int socketTimeout = 20000;//20 seconds
						RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
						homeListRequest.setRetryPolicy(policy);
						
						AudioPlayer.getInstance(applicationContext).getRequestQueue().add(homeListRequest);
		}		
	
		//new Adapter for Medical Caring List ListView
		private class ValriVoAdapter extends BaseAdapter{
			/**
			 * The initial empty list is replaced in the constructor, so the adapter reads the
			 * fragment's list.
			 */
			private ArrayList<AppNotification> valriVoList = new ArrayList<AppNotification>();
	
			public ValriVoAdapter(ArrayList<AppNotification> valriVoList){
				this.valriVoList = valriVoList;
			}
	
			/**
			 * The count includes only items; the header and footer rows are added by the list view
			 * itself.
			 */
			public int getCount(){
				return valriVoList.size();
			}
	
			public AppNotification getItem(int position){

				return valriVoList.get(position);
			}
	
			/**
			 * The position is used as the id, since items have no id of their own here.
			 */
			public long getItemId(int position){
				return position;
			}
	
			/**
			 * A new row is inflated on every call and convertView is never reused, so the view
			 * holder is only a local grouping of the row's views.
			 */
			public View getView(int position, View convertView, ViewGroup parent){
				//Cast the view objects into variables
				ValriVoItemViewHolder viewHolder;
	
					viewHolder = new ValriVoItemViewHolder();
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					convertView = inflater.inflate(R.layout.medical_caring_list_item, parent, false);
					convertView.setTag(viewHolder);
	
					//Cast into variable
					viewHolder.tv_valrivo_item_charactor = (TextView)convertView.findViewById(R.id.tv_valrivo_item_charactor);
					viewHolder.tv_valrivo_item_detail = (TextView)convertView.findViewById(R.id.tv_valrivo_item_detail);
					viewHolder.tv_valrivo_item_recorddate = (TextView)convertView.findViewById(R.id.tv_valrivo_item_recorddate);
					viewHolder.tv_valrivo_item_recordtime = (TextView)convertView.findViewById(R.id.tv_valrivo_item_recordtime);
					viewHolder.iv_recordtime_icon = (ImageView)convertView.findViewById(R.id.iv_recordtime_icon);
					//Cast into variable end
	
				//Write data into viewholder objects start
				final ValriVo currentItem = (ValriVo) getItem(position);
	
				int subjectHashCode;
				// The match is exact and case-sensitive; any other value, for example "Bowel", is
				// shown with the log label.
				if(currentItem.getcharactor().equals("bowel")){
					viewHolder.tv_valrivo_item_charactor.setText(R.string.bowel);
					subjectHashCode = GlobalFunction.customHashStringToInteger("bowel");
				}
				else{
					viewHolder.tv_valrivo_item_charactor.setText(R.string.log);
					subjectHashCode = GlobalFunction.customHashStringToInteger("log");
				}
				// The colour depends only on the hashed label string, so every bowel row gets one
				// colour and every log row another.
				int subjectColorResourceId = GlobalFunction.getRandomMaterialColorResource(subjectHashCode);
				viewHolder.tv_valrivo_item_charactor.setBackgroundResource(subjectColorResourceId);
	
				viewHolder.tv_valrivo_item_detail.setText(currentItem.getNotificationTitle());
				SimpleDateFormat outputFormat1 = new SimpleDateFormat("HH:mm");
				String outputDateStr1 = "";
				try {
					// Parsing and formatting again normalise the time; for example, "9:05" becomes
					// "09:05", and "09:05:30" becomes "09:05" because parse stops after the
					// pattern. If parsing fails, the row shows an empty time.
					Date inputDate = outputFormat1.parse(currentItem.getrecordTime());
					outputDateStr1 = outputFormat1.format(inputDate).toString();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	
				viewHolder.tv_valrivo_item_recordtime.setText(outputDateStr1);
				//To record date if it's history page
				if(CURRENT == HISTORY){
					// Same normalisation for the date, which is shown only on the history tab.
					SimpleDateFormat outputFormat2 = new SimpleDateFormat("yyyy-MM-dd");
					String outputDateStr2 = "";
					try {
						Date inputDate = outputFormat2.parse(currentItem.getrecordDate());
						outputDateStr2 = outputFormat2.format(inputDate).toString();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					viewHolder.tv_valrivo_item_recorddate.setText(outputDateStr2);
				}
				else{
					// Cleared on the today tab, where every item shares the same date.
					viewHolder.tv_valrivo_item_recorddate.setText("");
				}
	
				return convertView;
			}
		}
	
		/**
		 * Groups the row's views found in getView.
		 */
		private class ValriVoItemViewHolder{
	
			//TextView
			TextView tv_valrivo_item_charactor;
			TextView tv_valrivo_item_detail;
			TextView tv_valrivo_item_recorddate;
			TextView tv_valrivo_item_recordtime;
	
			//ImageView
			ImageView iv_recordtime_icon;
		}
	
		/**
		 * The date is stored by this callback, while dateSubmitIndex, set earlier through the
		 * button callback, decides whether anything changes and whether the list reloads.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String month_zero_append =  "";
			String day_zero_append = "";
	
			//month is zero-based, so pad on the displayed value
			if(month + 1 < 10){
				// month is zero-based, so month 8 is shown as 09 and month 9 as 10, with no
				// padding for the second.
				month_zero_append = "0";
			}
	
			if(day < 10){
				day_zero_append = "0";
			}
	
			// For example, month 2 and day 7 give "…-03-07"; month 10 and day 15 give "…-11-15".
			String chosenDateString = "" + year + "-" + month_zero_append + (month + 1) + "-" + day_zero_append + day; 
			//which will be number "-2" or "-3"
			if(dateSubmitIndex == -2 || dateSubmitIndex == -3){
				// dateClickIndex 0 updates the start date and 1 updates the end date; any other
				// value stores neither.
				if(dateClickIndex == 0){
					historyStartDate = chosenDateString;
					tv_valrivo_start_date.setText(historyStartDate);
				}
				if(dateClickIndex == 1){
					historyEndDate = chosenDateString;
					tv_valrivo_end_date.setText(historyEndDate);
				}
				//change back dateClickIndex to -1
				dateClickIndex = -1;
			
				// Only -3 reloads the list, and only when the range passes isDateValid; -2 stores
				// the date without reloading.
				GlobalFunction.showLog("i", "ValriVoFragment", "which is:" + dateSubmitIndex);
					if(dateSubmitIndex == -3 && isDateValid()){
					updateValriVoList(CURRENT);
					generateFooter();
				}
			}
		}
	
		/**
		 * Reads both dates back from the text views, so they must hold "yyyy-MM-dd"; any other
		 * text makes the parsing throw. The range may span at most one calendar month, counted
		 * across years: 01-15 to 02-15 and 12-20 to 01-05 pass, 01-15 to 02-16 is rejected.
		 */
		private boolean isDateValid(){
			// Returns true unless one of the range checks below fails; a failure also shows a
			// toast with the reason.
			boolean dateValid = true;
	
			String[] valrivoStartDateItemsString = tv_valrivo_start_date.getText().toString().split("-");
			int[] valrivoStartDateItems = new int[valrivoStartDateItemsString.length]; 
	
			String dateErrorMessage = "";
	
			for(int i = 0; i<valrivoStartDateItemsString.length; i++){
				// trim lets the parts carry surrounding spaces; a part that is not a number throws
				// NumberFormatException.
				valrivoStartDateItems[i] = Integer.parseInt(valrivoStartDateItemsString[i].trim());
			}
	
			int start_year = valrivoStartDateItems[0]; 
			int start_month = valrivoStartDateItems[1]; 
			int start_date = valrivoStartDateItems[2];
	
			String[] valrivoEndDateItemsString = tv_valrivo_end_date.getText().toString().split("-");
			int[] valrivoEndDateItems = new int[valrivoEndDateItemsString.length]; 
	
			for(int i = 0; i<valrivoEndDateItemsString.length; i++){
				valrivoEndDateItems[i] = Integer.parseInt(valrivoEndDateItemsString[i].trim());
			}
	
			int end_year = valrivoEndDateItems[0]; 
			// The end month gains 12 for each year of difference, so months across a year boundary
			// compare as one sequence; for example, December (12) to the next January gives 1 + 12
			// = 13, a difference of 1.
			int end_month = valrivoEndDateItems[1] + 12 * (end_year - start_year); 
			int end_date = valrivoEndDateItems[2];
	
			//Check whether the end is before the start or the range exceeds one month
			if(end_year - start_year < 0){
				// End year earlier than start year: the range is reversed.
				dateValid = false;
				dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
			}
			else if(end_year - start_year > 1){
				// More than one year apart can never fit within one month.
				dateValid = false;
				dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
			}
			else if(end_month - start_month < 0){
				// Months compared after the year offset; a negative difference means the end is
				// earlier.
				dateValid = false;
				dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
			}
			else if(end_month - start_month > 1){
				// A month difference of 2 or more exceeds the limit whatever the days are.
				dateValid = false;
				dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
			}
			else if((end_month - start_month == 0) && (end_date - start_date < 0)){
				// Same month with an earlier end day, for example 03-10 to 03-05, gives -5 and is
				// reversed.
				dateValid = false;
				dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
			}
			else if((end_month - start_month == 1) && (end_date - start_date > 0)){
				// In the next month, the end day may equal the start day but not exceed it, for
				// example 03-10 to 04-11 fails.
				dateValid = false;
				dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
			}
	
			// One toast per call, holding the message of the first check that failed.
			if(!dateValid){
				Toast.makeText(applicationContext, dateErrorMessage, Toast.LENGTH_LONG).show();
			}
	
			return dateValid;
		}
	
	
		/**
		 * Last dialog button code received in onClick; onDateSet reads it to decide what to do
		 * with the chosen date.
		 */
		private int dateSubmitIndex;
		/**
		 * Starts at -1 and is set back to -1 after each date is stored, so a later date callback
		 * changes neither date until the index is set again.
		 */
		private int dateClickIndex = -1;
	
		/**
		 * Only records which button was pressed; onDateSet then acts on that value.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dateSubmitIndex = which;
		}
	
		/**
		 * Must run after lv_valrivo_list is set. The no-item footer is added when the list is
		 * empty and one footer is already present, and removed when items exist and two footers
		 * are present, so the footer is never added twice.
		 */
		public void generateFooter(){
			if(valriVoList.isEmpty() && lv_valrivo_list.getRefreshableView().getFooterViewsCount() == 1){
				lv_valrivo_list.getRefreshableView().addFooterView(noitem_footer_view, null, false);
				GlobalFunction.showLog("i", "TEST_FOOTERVIEWCOUNTER", "addfooter");
			}
			else if(!valriVoList.isEmpty() && lv_valrivo_list.getRefreshableView().getFooterViewsCount() == 2){
				lv_valrivo_list.getRefreshableView().removeFooterView(noitem_footer_view);
			}
		}
}
