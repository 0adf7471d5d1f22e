/*
 * Shows a student's leave applications in a pull-to-refresh list and opens either an existing
 * record or a blank application. Records and the leave setting are first read from SQLite so the
 * list fills at once. refreshApplyLeaveRecord then posts an AES-encoded request to the school's
 * intranet API and, on success, rewrites both local tables on background tasks and refills the
 * same list the adapter reads. The new-application menu item is enabled only when a setting exists
 * and the school's auth code is not flagged invalid. onResume runs that auth check and shows the
 * code dialog at most once, and a successful validation rebuilds the fragment's view, which
 * refreshes again.
 */
package com.ralravik.eclass.leave;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.authorizationcode.AuthorizationConnectionHandler;
import com.ralravik.eclass.authorizationcode.AuthorizationDialogFragment;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.ApplyLeaveRecordSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import app.audio.AudioPlayer;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.ApplyLeaveRecord;
import com.ralravik.eclass.utils.ApplyLeaveSetting;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFragment extends Fragment implements AuthorizationConnectionHandler.AuthorizationProgressListener{
	
	/**
	 * List backing the adapter. It is filled from SQLite in onCreate and later cleared and
	 * refilled in place, never reassigned, because the adapter keeps this same reference.
	 */
	private ArrayList<ApplyLeaveRecord> applyLeaveRecordList;
	/**
	 * Latest batch parsed from the server. The record-update background task reads it to write
	 * SQLite, so it is set before that task starts.
	 */
	private ArrayList<ApplyLeaveRecord> applyLeaveRecords;
	private ApplyLeaveRecordAdapter myApplyLeaveRecordAdapter;
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private ApplyLeaveRecordSQLiteHandler myApplyLeaveRecordSQLiteHandler;
	private AESHandler aesHandler;
	private JsonWriterHandler jsonWriterHandler;
	private MyApplication applicationContext;
	private Jsonparser jsonparser;
	private FragmentManager fragmentManager;
	public RequestQueue myRequestQueue;
	private String sessionID;
	private int appAccountID;
	private View fragmentView;
	private View noitem_footer_view;
	private PullToRefreshListView lv_leave_record_list;
	private int appStudentID;
	private School school;
	private Student student;
	/**
	 * Record ID of the row last tapped, passed to NewApplyLeaveFragment under the CURRENT_RECORDID
	 * key.
	 */
	private int currentRecordID;
	/**
	 * Appended to the school's intranet URL to form the endpoint for the leave-record request.
	 */
	private final String SCHOOLAPISUFFIX = "eclassappapi/index.php";

	private final String CURRENT_RECORDID = "CURRENT_RECORDID";
	// // auth code
	private Boolean isAuthCodeDialogDisplayOnce = false;
	/**
	 * Set by authCodeChecking from the school's configuration. Together with authCodeStatus it
	 * decides whether the new-application item is enabled.
	 */
	private Boolean authCodeEnabled = false;
	private String authCode = "";
	/**
	 * A status of 0 counts as an invalid code. It opens the dialog in authCodeChecking and
	 * disables the menu item in onPrepareOptionsMenu.
	 */
	private int authCodeStatus;
	private AuthorizationDialogFragment authCodeDialog;
	/**
	 * Guards against overlapping requests. It is set when a request is queued and cleared in both
	 * the success and error listeners, so a pull or view rebuild during a pending request sends
	 * nothing new.
	 */
	private Boolean isWaitingResponse = false;
	/**
	 * Becomes true once a leave setting is known, either cached in onCreate or received from the
	 * server. It gates the new-application menu item.
	 */
	private Boolean applyLeaveEnabled = false;
	/**
	 * Null until a setting is found in SQLite or parsed from a response. When null, getView hides
	 * all document and approval views.
	 */
	private ApplyLeaveSetting applyLeaveSetting;

	
	/**
	 * Builds the helpers, then resolves the account, student and school from the hosting
	 * MainActivity and SQLite before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	
		super.onCreate(savedInstanceState);
		// The application object holds the AES key, the session lookup and the request queue used
		// later, so it is fetched first.
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("apply leave");
		jsonWriterHandler = new JsonWriterHandler();
		jsonparser = new Jsonparser();
		aesHandler = new AESHandler(applicationContext.getAesKey());
		myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		myApplyLeaveRecordSQLiteHandler = new ApplyLeaveRecordSQLiteHandler(applicationContext);
		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		// The student must be loaded before the school, since the school is looked up by the
		// student's school code.
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());
		fragmentManager = getActivity().getSupportFragmentManager();
		setHasOptionsMenu(true);
		myRequestQueue = AudioPlayer.getInstance(getActivity().getApplicationContext()).getRequestQueue();
		sessionID = MyApplication.getSessionId(appAccountID, getActivity().getApplicationContext());
		applyLeaveRecordList = new ArrayList<ApplyLeaveRecord>();
		// Cached records are copied in so the list can be drawn before the network response
		// arrives.
		applyLeaveRecordList.addAll(myApplyLeaveRecordSQLiteHandler.getApplyLeaveRecords(appStudentID));
		
		applyLeaveSetting = myApplyLeaveRecordSQLiteHandler.getApplyLeaveSetting(appStudentID);
		
		// A cached setting enables the new-application item right away and asks the activity to
		// rebuild its menu instead of waiting for the server.
		if (applyLeaveSetting != null) {
			applyLeaveEnabled = true;
			ActivityCompat.invalidateOptionsMenu(getActivity());
		}
			// Kept so the same instance can later be removed from the list by reference. It is
			// inflated again with each new fragment view, since a view can have only one parent.
			noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item,null);

	}

	/**
	 * Inflates the list, attaches the adapter and listeners, syncs the empty-state footer with the
	 * cached data, then starts a refresh. This runs again whenever the fragment is detached and
	 * reattached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
				fragmentView = inflater.inflate(R.layout.fragment_apply_leave_record, container, false);
				// A fresh footer is inflated for this view, replacing the one built in onCreate,
				// so footer add and remove calls below refer to this instance.
				noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item,null);
				
				// The adapter wraps applyLeaveRecordList itself, so later in-place changes show
				// after notifyDataSetChanged.
				myApplyLeaveRecordAdapter = new ApplyLeaveRecordAdapter(applyLeaveRecordList);

		// Inflate the layout for this fragment

		lv_leave_record_list = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_leave_record_list);
		
		View empty_header_view = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header,null);
		// Added as a non-selectable header. It shifts item positions by one on top of the
		// pull-to-refresh header, which the click handler accounts for.
		lv_leave_record_list.getRefreshableView().addHeaderView(empty_header_view,null,false);
				
				lv_leave_record_list.setAdapter(myApplyLeaveRecordAdapter);
				lv_leave_record_list.setPullLabel(getString(R.string.pull_to_refresh));
				lv_leave_record_list.setRefreshingLabel(getString(R.string.refreshing));
				lv_leave_record_list.setReleaseLabel(getString(R.string.release_to_refresh));
				lv_leave_record_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
				{
		
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
						// Only the last-updated label is stamped here. The fetch itself is skipped
						// when a request is still pending, and that request's listeners end the
						// refresh animation.
						String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
						if (!isWaitingResponse) {
							refreshApplyLeaveRecord();
						}
						
					}
				});
				
				// Tapping a row opens NewApplyLeaveFragment in the main container with the tapped
				// record's ID, replacing this fragment.
				lv_leave_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						fragmentManager.findFragmentById(R.id.fragment_leave_apply_container);
						Fragment newFragment = new NewApplyLeaveFragment();
						Bundle args = new Bundle();
						
						// skip the two list headers
						currentRecordID = applyLeaveRecordList.get(position-1-1).getRecordID();
						// With both headers present, the first data row arrives as position 2 and
						// maps to index 0 in the list.
						args.putInt(CURRENT_RECORDID, currentRecordID);
						
						GlobalFunction.showLog("i", "currentRecordID", "currentRecordID"+currentRecordID);
						newFragment.setArguments(args);
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.fl_main_container, newFragment);
						transaction.commit();
					}
					
				});
				
				// // empty view list
				
				GlobalFunction.showLog("i","LeaveSetting", "is record refresh first time : "+MyApplication.isRecordsRefreshFirstTime());
				// The footer count tells whether the no-item footer is attached. At 1 only another
				// footer exists, so the no-item footer is added. At 2 it is already present and is
				// removed once records exist.
				if(applyLeaveRecordList.isEmpty()){
					if (lv_leave_record_list.getRefreshableView().getFooterViewsCount() == 1) {
						// inflate footer view
						lv_leave_record_list.getRefreshableView().addFooterView(
								noitem_footer_view, null, false);
					} // end if
				} else {
					if (lv_leave_record_list.getRefreshableView().getFooterViewsCount() == 2) {
						// remove footer view
						lv_leave_record_list.getRefreshableView().removeFooterView(noitem_footer_view);
					}
				}
				
				// Shows the refreshing indicator for the request started just below.
				// onRefreshComplete in the listeners hides it again.
				lv_leave_record_list.setRefreshing(true);
				
				if (!isWaitingResponse) {
					refreshApplyLeaveRecord();
				}
			return fragmentView;
		
	}
	
	/**
	 * Re-checks the auth code every time the fragment resumes, since the code or its status may
	 * have changed while it was hidden.
	 */
	@Override
	public void onResume(){
		super.onResume();
		authCodeChecking();
	}

	/**
	 * Reads the stored code and status for the parent and school only when auth codes are enabled,
	 * refreshes the menu with them, and opens the dialog for an empty or invalid code. The
	 * once-flag lives on the fragment instance, so the dialog shows at most once per instance.
	 */
	private void authCodeChecking(){


					
					authCodeEnabled = GlobalFunction.isAuthCodeEnabled(school.getSchoolCode(),applicationContext);
					
					if(authCodeEnabled)
					{
						Parent parent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
						authCode = MyApplication.getAuthorizationCode(applicationContext, parent.getUserID(), school.getSchoolCode());
						authCodeStatus = MyApplication.getAuthorizationCodeStatus(applicationContext, parent.getUserID(), school.getSchoolCode());
						// update menu
					    ActivityCompat.invalidateOptionsMenu(getActivity());
					    getActivity().supportInvalidateOptionsMenu();
					    
						GlobalFunction.showLog("i", "authCode_enotice", authCode.equals("") ? "no auth code" : "auth code set");
						
						// An empty code and a status of 0 both open the dialog, as long as it has
						// not been shown yet.
						if (authCode.equals("") || authCodeStatus == 0 ) // no auth code or auth code is invalid
						{
							if (!isAuthCodeDialogDisplayOnce) {
								authCodeDialog = AuthorizationDialogFragment.newInstance(appAccountID,authCode,authCodeStatus);
								authCodeDialog.show(getActivity().getSupportFragmentManager(), null);
							
								isAuthCodeDialogDisplayOnce = true;
							}
						} // end if
			} // end if auth code enable
	} // end authCodeChecking
	
	/**
	 * Called when the dialog's positive button is pressed. It reads the typed code from
	 * authCodeDialog, so the dialog must have been shown by authCodeChecking first. The code goes
	 * to AuthorizationConnectionHandler, which reports back through onValidateSuccess or
	 * onValidateFail.
	 */
	public void authCodeDialogDoPositiveClick(){
		String authCode = authCodeDialog.getAuthCodeEditText().getText().toString();
		AuthorizationConnectionHandler authorizationConnectionHandler = new AuthorizationConnectionHandler(applicationContext, appAccountID);
		authorizationConnectionHandler.setAuthorizationProgressListener(this);
		authorizationConnectionHandler.submitAuthorizationCode(authCode);

	} // end authCodeDialogDoPositiveClick
	/**
	 * This is a listener method that will get notified when the status is validated
	 */
	@Override
	public void onValidateSuccess(){
		GlobalFunction.showLog("i", "onValidateSuccess", "onValidateSuccess");
		// Detaching and reattaching the same fragment destroys and recreates its view.
		// onCreateView runs again and starts a fresh refresh under the new auth state.
		FragmentTransaction fragTransaction = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
		fragTransaction.detach(this);
		fragTransaction.attach(this);
		fragTransaction.commit();
		
	}
	
	@Override
	public void onValidateFail(){
	} // end onValidateFail
	
	/**
	 * Builds the leave-record request from the session and the student's intranet user ID,
	 * encrypts it, and queues it with a 20-second timeout. The response carries both the leave
	 * setting and the records, and each is written to SQLite on its own AsyncTask.
	 */
	public void refreshApplyLeaveRecord(){
		
		isWaitingResponse = true;
		
		int studentIntranetID = student.getUserID();

		final String applyLeaveDataRequestUrl = school.getIntranetURL() + SCHOOLAPISUFFIX;
		
		JSONObject applyLeaveDataJsonRequest = new JSONObject(); 
		
		try {
			
			// If writing the request JSON fails, the empty object created above is encrypted and
			// sent instead.
			applyLeaveDataJsonRequest = jsonWriterHandler.writeGetStudentTakeLeaveRecordsRequestt(sessionID, studentIntranetID);
			
			} catch (JSONException e) {

				e.printStackTrace();
			}
		
		JSONObject encodeApplyLeaveDataJsonRequestJson = aesHandler.EncodeInfo(applyLeaveDataJsonRequest.toString());		
		
		JsonObjectRequest applyLeaveDataRequest = new JsonObjectRequest(applyLeaveDataRequestUrl, encodeApplyLeaveDataJsonRequestJson, new Response.Listener<JSONObject>()
			{
	
				@Override
				public void onResponse(final JSONObject encodeResponse) {
					
					// Cleared before the response is decoded, so even a malformed response lets
					// the next pull send a new request.
					isWaitingResponse = false;
					
					final JSONObject response = aesHandler.DecodeInfo(encodeResponse);
					
					GlobalFunction.showLog("i", "LEAVERECORDResponse", response.toString());
											
					try{
						// Only a ReturnResult of "Y" updates data. Any other value just ends the
						// refresh animation and keeps the current list.
						if(response.getString("ReturnResult").equals("Y")){
							
							MyApplication.setRecordsRefreshFirstTime(false);
							JSONObject applyLeaveSettingJson = response.getJSONObject("Result").getJSONObject("applyLeaveSettings");
							
							int isRequireDocument = applyLeaveSettingJson.getInt("isRequireDocument");
							// requiredPwd is optional and defaults to 0 when absent. The other
							// setting fields are required, and a missing one jumps to the outer
							// catch before any record is parsed.
							int isRequirePassword = 0;
							try{
								isRequirePassword = applyLeaveSettingJson.getInt("requiredPwd");
							}catch(JSONException e){
								
							}
							
							int documentSubmitWithinDay = applyLeaveSettingJson.getInt("documentSubmitWithinDay");
							String documentSubmitRemarks = applyLeaveSettingJson.getString("documentSubmitRemarks");
							
							// Replaces the field immediately, so rows drawn from now on use the
							// new setting even before it is saved to SQLite.
							applyLeaveSetting = new ApplyLeaveSetting(appStudentID,isRequireDocument, documentSubmitWithinDay, documentSubmitRemarks,isRequirePassword);
							
							AsyncTask<String, String, String> add_setting = new AsyncTask<String, String, String>() {

								@Override
								protected String doInBackground(String... params) {
									// Clears the student's setting before adding the new one, so
									// at most one stored setting per student results from this
									// path.
									myApplyLeaveRecordSQLiteHandler.clearApplyLeaveSettingTable(appStudentID);
									myApplyLeaveRecordSQLiteHandler.addApplyLeaveSetting(applyLeaveSetting);
									return null;
								}

								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									
									// Menu updates touch the activity, so they run only while the
									// fragment is visible. Otherwise applyLeaveEnabled stays
									// unchanged here.
									if (isVisible()) {
										applyLeaveEnabled = true;
										ActivityCompat.invalidateOptionsMenu(getActivity());
										getActivity().supportInvalidateOptionsMenu();
									}
								}
								
							}; add_setting.execute();
							
							
							
							JSONArray applyLeaveRecordsItemsArray = response.getJSONObject("Result").getJSONArray("applyLeaveRecords");
							
							// Parsed records are stored in the field so the background task below
							// can write them.
							applyLeaveRecords = jsonparser.parseLeaveRecordItems(applyLeaveRecordsItemsArray, appStudentID);
							
							final AsyncTask<String, String, String> update_applyLeaveRecord = new AsyncTask<String, String, String>() {
								
								private ArrayList<ApplyLeaveRecord> newApplyLeaveRecordArray;
								@Override
								protected String doInBackground(String... params) {
									
									// The student's table is emptied before inserting, so records
									// missing from the response also disappear locally.
									myApplyLeaveRecordSQLiteHandler.clearApplyLeaveRecordTable(appStudentID);
									if(applyLeaveRecords.size()>0){
										myApplyLeaveRecordSQLiteHandler.addApplyLeaveRecord(applyLeaveRecords);
										// After inserting, the list is read back from SQLite
										// rather than taken from the parsed objects, so the screen
										// shows exactly what was stored.
										newApplyLeaveRecordArray = myApplyLeaveRecordSQLiteHandler.getApplyLeaveRecords(appStudentID);
									}else{
										newApplyLeaveRecordArray = new ArrayList<ApplyLeaveRecord>();
									}
									
									
									
									return null;
								}
								
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									
									// Cleared and refilled instead of replaced, because the
									// adapter holds this list object.
									applyLeaveRecordList.clear();
									applyLeaveRecordList.addAll(newApplyLeaveRecordArray);
									myApplyLeaveRecordAdapter.notifyDataSetChanged();
									
									// Removing first and re-adding only for an empty list leaves
									// the no-item footer attached exactly when the refreshed list
									// is empty.
									if(lv_leave_record_list.getRefreshableView().getFooterViewsCount() == 2){
										lv_leave_record_list.getRefreshableView().removeFooterView(noitem_footer_view);
									}
									
									if(applyLeaveRecordList.isEmpty() && lv_leave_record_list.getRefreshableView().getFooterViewsCount() == 1){
										lv_leave_record_list.getRefreshableView().addFooterView(noitem_footer_view, null, false);
									} else if(!applyLeaveRecordList.isEmpty() && lv_leave_record_list.getRefreshableView().getFooterViewsCount() == 2) {
										lv_leave_record_list.getRefreshableView().removeFooterView(noitem_footer_view);
									}
									

									// // complete refreshing the list
									lv_leave_record_list.onRefreshComplete();
									
									
								}
								
							}; update_applyLeaveRecord.execute();
							
						}else{
							lv_leave_record_list.onRefreshComplete();
						}	
					}catch(JSONException e){
						e.printStackTrace();
						
						// A JSON error also ends the animation. The list keeps its previous
						// contents, and SQLite is untouched unless the setting task had already
						// started.
						lv_leave_record_list.onRefreshComplete();
					}
				}
			} 
				, 
				new Response.ErrorListener(){
	
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// Network or server failures clear the pending flag, stop the animation
						// and show a long toast. Cached records stay on screen.
						isWaitingResponse = false;
						
						GlobalFunction.showLog("i", "Volley_error", "leave record error");
						
						lv_leave_record_list.onRefreshComplete();
						
						Toast.makeText(applicationContext,applicationContext.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
						
		
					}
				}
			);
		
		final int socketTimeout = 20000;
		
		// Volley's policy here allows one retry. With a backoff multiplier of 1.0 the timeout
		// grows by its own value, so the retry waits up to 40 seconds after the first 20.
		final RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
		
		applyLeaveDataRequest.setRetryPolicy(policy);
		
		// The request goes through the application's queue, so it can still complete after this
		// fragment's view is gone.
		applicationContext.appComponent.add(applyLeaveDataRequest);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		GlobalFunction.showLog("i", "ADDAPPLYTEST", "new_leave_apply"+item.getItemId());
		switch(item.getItemId()){
			// Opens NewApplyLeaveFragment without arguments, unlike a row tap, which passes a
			// record ID. This happens only while onPrepareOptionsMenu has left the item enabled.
			case R.id.new_leave_apply:
				if(item.isEnabled()){
					GlobalFunction.showLog("i", "ADDAPPLYTEST", "new_leave_apply");
					FragmentTransaction leave_history = fragmentManager.beginTransaction();
					leave_history.replace(R.id.fl_main_container, new NewApplyLeaveFragment());
					leave_history.commit();
				}

				break;
			default:
				break;
		}

		// Returns the superclass result even after handling the item, so the event is not reported
		// as consumed by this fragment.
		return super.onOptionsItemSelected(item);
		
	}
	
	 @Override
	 public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		 GlobalFunction.showLog("i", "onCreateOptionsMenu", "onCreateOptionsMenu");
	        super.onCreateOptionsMenu(menu, inflater);

	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            	            
	        }
	    }
	 /**
	  * Keeps the item visible and toggles only its enabled state. It is disabled while no leave
	  * setting is known or while auth codes are on and the stored status is 0.
	  */
	 @Override
		public void onPrepareOptionsMenu(Menu menu){
			 GlobalFunction.showLog("i", "onPrepareOptionsMenu", "onPrepareOptionsMenu");
			 
		    	menu.findItem(R.id.new_leave_apply).setVisible(true);

		    	
		    	if((authCodeEnabled && authCodeStatus==0) || !applyLeaveEnabled){
		    		menu.findItem(R.id.new_leave_apply).setEnabled(false);
		    		menu.findItem(R.id.new_leave_apply).setIcon(R.drawable.action_new);
		    	}else{
		    		menu.findItem(R.id.new_leave_apply).setEnabled(true);
		    		menu.findItem(R.id.new_leave_apply).setIcon(R.drawable.action_new);
		    	}
		    	
		    	  super.onPrepareOptionsMenu(menu);
		}
//calculate left days for upload file//
	 private int leftDaysCounter(ApplyLeaveSetting applyLeaveSetting,ApplyLeaveRecord applyLeaveRecord) throws ParseException{

		 String inputDateString = applyLeaveRecord.getApplicationDate();
				    
		 SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		 SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
		 Date inputDate = inputFormat.parse(inputDateString);
		 String outputDateSting = outputFormat.format(inputDate);
		 // The date is reformatted to MM/dd/yyyy and parsed again by the Date(String) constructor,
		 // which yields midnight of that day in the device's time zone.
		 Date outputDate = new Date(outputDateSting);

		 Calendar calCurr = Calendar.getInstance();
		 Calendar startDay = Calendar.getInstance();
		 startDay.setTime(outputDate);

		 // Integer division by 86,400,000 ms drops partial days, and a future application date
		 // gives a negative count.
		 int tillDayCounter = (int) ((calCurr.getTimeInMillis() - startDay.getTimeInMillis()) / (1000 * 60 * 60 * 24));
		 GlobalFunction.showLog("i", "applyLeaveRecordleftDaysCounter", "tillDayCounterTEST"+tillDayCounter+" Reason is"+applyLeaveRecord.getReason());

		 return applyLeaveSetting.getDocumentSubmitWithinDay()- tillDayCounter;
	}
	 /**
	 * This is the ViewHolder class for this listview
	 * 
	 */
	private class LeaveRecordItemViewHolder {

		/**
		 * Holds the row's views. getView fills it and attaches it as the row's tag.
		 */
		private TextView tv_leave_item_time;
		private TextView tv_leave_item_reason;
		private TextView tv_accepted_status_item;
		private TextView tv_leave_approve_status_item;
		private TextView tv_upload_file_item;
		private TextView tv_remain_days_item;
		private ImageView iv_file_upload_icon;
		private ImageView iv_accepted_check_icon;
		private ImageView iv_accepted_file_check_icon;
		private ImageView iv_leave_item_separator;
		private LinearLayout ll_epayment_transaction_record;
	}// end class LeaveRecordItemViewHolder
	 /** 
		 * Set leave reqand upload file remain Days data 
		 
		 * @param leftDaysCount
		 
		 * @param tv_remain_days_item
		 
		 */
		 private void setRemainDays(int leftDaysCount,TextView tv_remain_days_item) {
			// Picks the text from the remaining-day count. Above 1 it shows a days-left message, 1
			// shows the last-day message, and 0 or below shows the overdue message with the count
			// negated, so -2 reads as overdue by 2 days. All three cases use the same red.
			String remainDayCountString ="";
			if(leftDaysCount>1){
				remainDayCountString = getResources().getString(R.string.left_days)+" "+leftDaysCount+" "+getResources().getString(R.string.days);
				tv_remain_days_item.setTextColor(this.getResources().getColor(R.color.leave_reject_red));

 } else if (leftDaysCount == 1) {
				remainDayCountString = getResources().getString(R.string.upload_file_last_day);
				tv_remain_days_item.setTextColor(this.getResources().getColor(R.color.leave_reject_red));

 } else {
				remainDayCountString = getResources().getString(R.string.upload_file_overdue)+" "+-(leftDaysCount)+" "+getResources().getString(R.string.days);
				tv_remain_days_item.setTextColor(this.getResources().getColor(R.color.leave_reject_red));
			} // end if

			tv_remain_days_item.setText(remainDayCountString);
		} // end setRemainDays
		 /**
		 * This is the Adapter class for this leave record listview
		 * 
		 */
		private class ApplyLeaveRecordAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this empty default with the fragment's applyLeaveRecordList, so
		 * both share one list.
		 */
		ArrayList<ApplyLeaveRecord> leaveRecordList = new ArrayList<ApplyLeaveRecord>();


		public ApplyLeaveRecordAdapter(ArrayList<ApplyLeaveRecord> leaveRecordList) {
			super();
			this.leaveRecordList = leaveRecordList;
		}

		@Override
		public int getCount() {
			return leaveRecordList.size();
		}

		@Override
		public ApplyLeaveRecord getItem(int position) {
			return leaveRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its ID. Record IDs are read from the list in the click
			// handler instead.
			return position;
		}

		/**
		 * Inflates a new row for every call and fills it from the record at this position. The
		 * layout depends on whether a leave setting exists, whether it requires documents, and the
		 * record's approval and document statuses.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LeaveRecordItemViewHolder viewHolder = new LeaveRecordItemViewHolder();
			
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.leave_record_list_item,parent, false);
			view.setTag(viewHolder);
			viewHolder.tv_leave_item_time = (TextView) view.findViewById(R.id.tv_leave_item_time);
			viewHolder.tv_leave_item_reason = (TextView)view.findViewById(R.id.tv_leave_item_reason);

			viewHolder.tv_accepted_status_item = (TextView)view.findViewById(R.id.tv_accepted_status_item);
			viewHolder.tv_leave_approve_status_item = (TextView)view.findViewById(R.id.tv_leave_approve_status_item);
			viewHolder.tv_upload_file_item = (TextView)view.findViewById(R.id.tv_upload_file_item);
			viewHolder.tv_remain_days_item = (TextView)view.findViewById(R.id.tv_remain_days_item);
			viewHolder.iv_file_upload_icon = (ImageView) view.findViewById(R.id.iv_file_upload_icon);
			viewHolder.iv_accepted_check_icon = (ImageView) view.findViewById(R.id.iv_accepted_check_icon);
			viewHolder.iv_accepted_file_check_icon = (ImageView) view.findViewById(R.id.iv_accepted_file_check_icon);			
			viewHolder.ll_epayment_transaction_record = (LinearLayout) view.findViewById(R.id.ll_epayment_transaction_record);
			viewHolder.iv_leave_item_separator = (ImageView) view.findViewById(R.id.iv_leave_item_separator);
			
			// Shows the start date followed by its day of week in parentheses, converted to a
			// localized name by GlobalFunction.
			String leave_item_time = getItem(position).getStartDate()+" ("+GlobalFunction.CalendarDayOfWeekTansformer(GlobalFunction.getDayofWeek(getItem(position).getStartDate()),applicationContext)+")";
			viewHolder.tv_leave_item_time.setText(leave_item_time);
			String reason = getItem(position).getReason();
			
			
			// An empty reason is replaced by a fixed no-reason string rather than left blank.
			if(!reason.equals(""))
			{
				GlobalFunction.showLog("i", "viewHolder", "viewHolder"+reason);
				viewHolder.tv_leave_item_reason.setText(reason);
			}else{
				GlobalFunction.showLog("i", "viewHolder", "viewHolder null");
				viewHolder.tv_leave_item_reason.setText(getResources().getString(R.string.apply_leave_no_reason));
			}
			
			if(applyLeaveSetting!=null){
				if(applyLeaveSetting.getIsRequireDocument()!=0){
					
					// Stays 0 if the date cannot be parsed, so setRemainDays would then show the
					// overdue message with 0 days.
					int leftDaysCount = 0;
					try {
						leftDaysCount = leftDaysCounter(applyLeaveSetting,getItem(position));
					} catch(ParseException e){
						e.printStackTrace();
					} // end try				
//===when approvalStatus is 0===//
					if(getItem(position).getApprovalStatus()==0){
//when approvalStatus is 0 and documentStatus is 0//
						if(getItem(position).getDocumentStatus()==0){
						//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_waiting);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_tobe_accept));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setVisibility(View.GONE);
							viewHolder.tv_leave_approve_status_item.setVisibility(View.GONE);
						//==document upload==//
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.upload_file));
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
	//===the document will close in x days(upload dead line) ==//
							setRemainDays(leftDaysCount,viewHolder.tv_remain_days_item);
 } else if (getItem(position).getDocumentStatus() == 1) {
				//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_waiting);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_tobe_accept));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setBackgroundResource(R.drawable.icon_waiting);
							viewHolder.tv_leave_approve_status_item.setText(getResources().getString(R.string.leave_apply_tobe_approval));
							viewHolder.tv_leave_approve_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
						//==document upload==//
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file_done);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.already_upload_file));
							viewHolder.tv_upload_file_item.setTextSize(12);
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
							viewHolder.tv_remain_days_item.setVisibility(View.INVISIBLE);
 } else if (getItem(position).getDocumentStatus() == 2) {
				//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_waiting);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_tobe_accept));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setBackgroundResource(R.drawable.icon_approve);
							viewHolder.tv_leave_approve_status_item.setText(getResources().getString(R.string.leave_apply_approved));
							viewHolder.tv_leave_approve_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
						//==document upload==//
							viewHolder.iv_file_upload_icon.setVisibility(View.VISIBLE);
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file_done);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.already_upload_file));
							viewHolder.tv_upload_file_item.setTextSize(12);
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
							viewHolder.tv_remain_days_item.setVisibility(View.INVISIBLE);
						} else
							{
						//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_waiting);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_tobe_accept));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setBackgroundResource(R.drawable.icon_reject);
							viewHolder.tv_leave_approve_status_item.setText(getResources().getString(R.string.leave_apply_reject));
							viewHolder.tv_leave_approve_status_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
						//==document upload==//
							viewHolder.iv_file_upload_icon.setVisibility(View.VISIBLE);
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.upload_file));
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
							setRemainDays(leftDaysCount,viewHolder.tv_remain_days_item);
						}
//===when approvalStatus is 1===//
					}else if(getItem(position).getApprovalStatus()==1){
//when approvalStatus is 1 and documentStatus is 0//
						if(getItem(position).getDocumentStatus()==0){
						//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_approve);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_accepted));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setVisibility(View.GONE);
							viewHolder.tv_leave_approve_status_item.setVisibility(View.GONE);
						//==document upload==//
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.upload_file));
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
						//===the document will close in x days(upload dead line) ==//
				setRemainDays(leftDaysCount,viewHolder.tv_remain_days_item);
 } else if (getItem(position).getDocumentStatus() == 1) {
				//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_approve);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_accepted));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setBackgroundResource(R.drawable.icon_waiting);
							viewHolder.tv_leave_approve_status_item.setText(getResources().getString(R.string.leave_apply_tobe_approval));
							viewHolder.tv_leave_approve_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
						//==document upload==//
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file_done);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.already_upload_file));
							viewHolder.tv_upload_file_item.setTextSize(12);
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
							viewHolder.tv_remain_days_item.setVisibility(View.INVISIBLE);
 } else if (getItem(position).getDocumentStatus() == 2) {
				//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_approve);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_accepted));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setBackgroundResource(R.drawable.icon_approve);
							viewHolder.tv_leave_approve_status_item.setText(getResources().getString(R.string.leave_apply_approved));
							viewHolder.tv_leave_approve_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
						//==document upload==//
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file_done);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.already_upload_file));
							viewHolder.tv_upload_file_item.setTextSize(12);
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
							viewHolder.tv_remain_days_item.setVisibility(View.INVISIBLE);
						} else
							{
						//==accepted==//
							viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_approve);
							viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_accepted));
							viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
						//==approved==//
							viewHolder.iv_accepted_file_check_icon.setBackgroundResource(R.drawable.icon_reject);
							viewHolder.tv_leave_approve_status_item.setText(getResources().getString(R.string.leave_apply_reject));
							viewHolder.tv_leave_approve_status_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
						//==document upload==//
							viewHolder.iv_file_upload_icon.setBackgroundResource(R.drawable.icon_upload_file_done);
							viewHolder.tv_upload_file_item.setText(getResources().getString(R.string.already_upload_file));
							viewHolder.tv_upload_file_item.setTextSize(12);
							viewHolder.tv_upload_file_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
							viewHolder.tv_remain_days_item.setVisibility(View.INVISIBLE);
						}
//any other approvalStatus//
					}else{
//accepted//
						viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_reject);
						viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_reject));
						viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
//approved//
						viewHolder.iv_accepted_file_check_icon.setVisibility(View.GONE);
						viewHolder.tv_leave_approve_status_item.setVisibility(View.GONE);
						
//document upload//
						viewHolder.iv_file_upload_icon.setVisibility(View.GONE);
						viewHolder.tv_upload_file_item.setVisibility(View.GONE);
						viewHolder.tv_remain_days_item.setVisibility(View.GONE);
						
					}//end approvalStatus

				}else{
					// When documents are not required, only the acceptance line reflects the
					// record. The approval, upload and remaining-days views are hidden and the
					// separator is made invisible.
					if(getItem(position).getApprovalStatus()==0){
						viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_waiting);
						viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_tobe_accept));
						viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_pending_blue));
					}else if(getItem(position).getApprovalStatus()==1){
						viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_approve);
						viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_accepted));
						viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_approve_green));
					}else{
						viewHolder.iv_accepted_check_icon.setBackgroundResource(R.drawable.icon_reject);
						viewHolder.tv_accepted_status_item.setText(getResources().getString(R.string.leave_apply_reject));
						viewHolder.tv_accepted_status_item.setTextColor(getResources().getColor(R.color.leave_reject_red));
					}
						viewHolder.iv_accepted_file_check_icon.setVisibility(View.GONE);
						viewHolder.tv_leave_approve_status_item.setVisibility(View.GONE);
						viewHolder.iv_file_upload_icon.setVisibility(View.GONE);
						viewHolder.tv_upload_file_item.setVisibility(View.GONE);
						viewHolder.tv_remain_days_item.setVisibility(View.GONE);
						viewHolder.iv_leave_item_separator.setVisibility(View.INVISIBLE);
					}
			}else{
				GlobalFunction.showLog("i", "testlist", "no setting");
				// Without any setting, only the document-related views are hidden. The acceptance
				// icon and text keep whatever the row layout sets by default.
				viewHolder.iv_accepted_file_check_icon.setVisibility(View.GONE);
				viewHolder.tv_leave_approve_status_item.setVisibility(View.GONE);
				viewHolder.iv_file_upload_icon.setVisibility(View.GONE);
				viewHolder.tv_upload_file_item.setVisibility(View.GONE);
				viewHolder.tv_remain_days_item.setVisibility(View.GONE);
			}
	
			return view;
		}
	}// end class ApplyLeaveRecordAdapter
}
