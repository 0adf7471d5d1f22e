/*
 * Shows a student's announcements in a pull-to-refresh list, with three tab buttons that switch
 * between school announcements ("S"), teacher announcements ("C") and teacher messages ("M").
 * onCreate loads the account, parent, student and school from the local database and fills the
 * shared announcementNotificationList from the database for the starting group, and onCreateView
 * wires that list to the adapter and listeners. A pull starts one background task per group: "S"
 * always, "C" and "M" only for schools of type "P". Each task posts an encrypted request to the
 * school's intranet, decrypts the reply and replaces the stored rows; when it finishes, the
 * visible list is reloaded only if its group is still selected. The field targetGroup is shared
 * state, read by the tab highlight, the adapter's row text and enabled state, and the refresh
 * callbacks.
 */
package com.ralravik.eclass.announcement;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.AnnouncementSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Announcement;
import com.ralravik.eclass.utils.AppNotification;
import com.ralravik.eclass.utils.CommentMessages;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsFragment extends Fragment implements View.OnClickListener{

	/**
	 * Group codes used both as server request parameters and database keys; every branch that
	 * tests for "M" switches from announcements to comment messages.
	 */
	private final String SCHOOL_ANNOUNCEMENT_TARGET_GROUP = "S";
	private final String TEACHER_ANNOUNCEMENT_TARGET_GROUP = "C";
	private final String TEACHER_MESSAGE_TARGET_GROUP = "M";
	
	/**
	 * Appended with no separator to school.getIntranetURL(), so any slash between the two has to
	 * come from that URL.
	 */
	private final String SCHOOL_API_SUFFIX = "eclassappapi/index.php";
	
	private Button b_school_announcements;
	private Button b_teacher_announcements;
	private Button b_teacher_messages;
	private PullToRefreshListView lv_school_news_list;
	/**
	 * Currently selected group, changed only by onCreate and onClick; the adapter reads it on
	 * every bind, so the list contents must be reloaded whenever it changes.
	 */
	private String targetGroup;
	private FragmentManager fragmentManager;
	private MyApplication applicationContext;
	private ArrayList<Announcement> schoolNewsArrayList;
	private ArrayList<CommentMessages> commentMessageList;
	/**
	 * The one list instance handed to the adapter; it is only cleared and refilled in place, never
	 * reassigned, so the adapter always sees the current rows.
	 */
	private ArrayList<AppNotification> announcementNotificationList;
	private SchoolNewsAdapter mySchoolNewsAdapter;
	private AnnouncementSQLiteHandler myAnnouncementSQLiteHandler;
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private JsonWriterHandler jsonWriterHandler;
	private Jsonparser jsonparser;
	private AESHandler aesHandler;
	private AccountInfo accountInfo;
	private Parent parent;
	private Student student;
	private School school;
	private View fragmentView;
	private int appAccountID;
	private int appStudentID;
	/**
	 * Inflated once in onCreate and then added or removed as a list footer by
	 * generateEmptyFooterView, which needs this same instance to remove it.
	 */
	private View noitem_footer_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Requires the application object to be MyApplication; the fragment tag set here is how
		// the app records which screen is showing.
		applicationContext = (MyApplication) getActivity()
				.getApplicationContext();
		applicationContext.setFragmentTag("announcement");
		
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		
		if(actionBar != null) {
			actionBar.setTitle(getString(R.string.school_news));
		}
		
		myAnnouncementSQLiteHandler = new AnnouncementSQLiteHandler(applicationContext);
		myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		jsonparser = new Jsonparser();
		jsonWriterHandler = new JsonWriterHandler();
		aesHandler = new AESHandler(applicationContext.getAesKey());
		fragmentManager = getActivity().getSupportFragmentManager();
		
		// Requires the host activity to be MainActivity; these two IDs key every database lookup
		// and server request in this class.
		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		
		accountInfo = myAccountSQLiteHandler.getAccountInfo(appAccountID);
		parent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		// Depends on accountInfo from the line above; a null account row would throw a
		// NullPointerException here.
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(accountInfo.getSchoolCode());
		
		announcementNotificationList = new ArrayList<AppNotification>();
		
		// Arguments carry "CURRENTTARGET" when this fragment is rebuilt from the web view,
		// restoring the tab the user left; a bundle without that key leaves targetGroup null and
		// the equals call below would throw.
		Bundle bundle = getArguments();
		
		if(bundle != null){
			targetGroup = bundle.getString("CURRENTTARGET");
		}else{
			targetGroup = SCHOOL_ANNOUNCEMENT_TARGET_GROUP;
		}
		
		
		// Comment messages and announcements are both AppNotification, so either query result fits
		// the same shared list.
		if(targetGroup.equals(TEACHER_MESSAGE_TARGET_GROUP)){
			commentMessageList = myAnnouncementSQLiteHandler.getCommentMessagesFromDB(appStudentID);
			announcementNotificationList.addAll(commentMessageList);
		}else{
			schoolNewsArrayList = myAnnouncementSQLiteHandler.getAnnouncementsFromDB(appStudentID, targetGroup);
			announcementNotificationList.addAll(schoolNewsArrayList);
		}
		
		noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragmentView =  inflater.inflate(R.layout.fragment_school_news, container, false);
		
		b_school_announcements = (Button)fragmentView.findViewById(R.id.b_school_announcements);
		b_teacher_announcements = (Button)fragmentView.findViewById(R.id.b_teacher_announcements);
		b_teacher_messages = (Button)fragmentView.findViewById(R.id.b_teacher_messages);
		
		// Must run after the three findViewById calls, since it styles those buttons.
		updateSchoolNewsArrayIcon(targetGroup);
		
		b_school_announcements.setOnClickListener(this);
		b_teacher_announcements.setOnClickListener(this);
		b_teacher_messages.setOnClickListener(this);
		
		lv_school_news_list = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_school_news_list);
		
		// Added before setAdapter, which older ListView versions require for header views.
		View empty_header_view = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
		// Not selectable; together with the pull-to-refresh library's own header it shifts row
		// positions by two.
		lv_school_news_list.getRefreshableView().addHeaderView(empty_header_view, null, false);
		
		mySchoolNewsAdapter = new SchoolNewsAdapter(announcementNotificationList);
		lv_school_news_list.setAdapter(mySchoolNewsAdapter);
		
		lv_school_news_list.setPullLabel(getString(R.string.pull_to_refresh));
		lv_school_news_list.setRefreshingLabel(getString(R.string.refreshing));
		lv_school_news_list.setReleaseLabel(getString(R.string.release_to_refresh));
		
		lv_school_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Rows are disabled while the "M" group is shown (see isEnabled), so clicks reach here
			// only for announcement rows and the cast holds; tapping position 2 reads list index
			// 0.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// skip the pull-to-refresh header and the empty header
				Announcement thisAnnouncement = (Announcement)announcementNotificationList.get(position-1-1);
				
				Bundle announcementBundle = new Bundle();
				announcementBundle.putString("contentURL", thisAnnouncement.getContentURL() + "&parLang=" + GlobalFunction.getLanguage());
				// Passed along so the web view can hand it back and this fragment reopens on the
				// same tab.
				announcementBundle.putString("CURRENTTARGET", targetGroup);
				
				Fragment AnnouncementWebView = new AnnouncementWebViewFragment();
				
				AnnouncementWebView.setArguments(announcementBundle);
				
				GlobalFunction.showLog("i", "contentURL", thisAnnouncement.getContentURL());
				applicationContext.setFragmentTag("announcement_webview");
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);  
				fragmentTransaction.replace(R.id.fl_main_container, AnnouncementWebView);
				fragmentTransaction.commit();
				
			}
		});
		
		lv_school_news_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				  
				// Sets the "last updated" label shown in the pull-to-refresh header to the current
				// time.
				Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
		    	String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
		    	
		    	
		        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
		        // Starts a separate background task per group; each one calls onRefreshComplete
		        // when it ends, so the spinner stops as soon as the first of them finishes.
		        refreshAnnouncementFromServerWithTargetGroup(SCHOOL_ANNOUNCEMENT_TARGET_GROUP);
		        // Schools of any type other than "P" refresh only the school-announcement group.
		        if(school.getSchoolType().equals("P")){
		        	refreshAnnouncementFromServerWithTargetGroup(TEACHER_ANNOUNCEMENT_TARGET_GROUP);
		        	refreshAnnouncementFromServerWithTargetGroup(TEACHER_MESSAGE_TARGET_GROUP);
		        }
		       
			}	
		});
		
		// Sets the empty-list footer for the initial rows loaded in onCreate.
		generateEmptyFooterView();
		
		return fragmentView;
	}
	@Override
	public void onClick(View view) {
		
		// A view ID matching none of the cases leaves targetGroup unchanged, and the calls below
		// then just redraw and reload the same group.
		switch(view.getId()){
		case R.id.b_school_announcements:
			targetGroup = SCHOOL_ANNOUNCEMENT_TARGET_GROUP;
			break;
		case R.id.b_teacher_announcements:
			targetGroup = TEACHER_ANNOUNCEMENT_TARGET_GROUP;
			break;
		case R.id.b_teacher_messages:
			targetGroup = TEACHER_MESSAGE_TARGET_GROUP;
			break;
		}
		
		updateSchoolNewsArrayIcon(targetGroup);
		updateSchoolNewsArrayList(targetGroup);
	}
	
	/**
	 * Gives the selected tab a light grey background with black text and the others the action bar
	 * colour with blue text; any code other than "S" or "C" is styled as "M".
	 */
	public void updateSchoolNewsArrayIcon(String targetGroup){
		if(targetGroup.equals(SCHOOL_ANNOUNCEMENT_TARGET_GROUP)){
			b_school_announcements.setBackgroundResource(R.color.light_grey);
			b_school_announcements.setTextColor(getResources().getColor(R.color.black));
			
			b_teacher_announcements.setBackgroundResource(R.color.actionbar_color);
			b_teacher_announcements.setTextColor(getResources().getColor(R.color.tab_text_blue));
			
			b_teacher_messages.setBackgroundResource(R.color.actionbar_color);
			b_teacher_messages.setTextColor(getResources().getColor(R.color.tab_text_blue));
		
		}else if(targetGroup.equals(TEACHER_ANNOUNCEMENT_TARGET_GROUP)){
			b_school_announcements.setBackgroundResource(R.color.actionbar_color);
			b_school_announcements.setTextColor(getResources().getColor(R.color.tab_text_blue));
			
			b_teacher_announcements.setBackgroundResource(R.color.light_grey);
			b_teacher_announcements.setTextColor(getResources().getColor(R.color.black));
			
			b_teacher_messages.setBackgroundResource(R.color.actionbar_color);
			b_teacher_messages.setTextColor(getResources().getColor(R.color.tab_text_blue));
		}else{
			b_school_announcements.setBackgroundResource(R.color.actionbar_color);
			b_school_announcements.setTextColor(getResources().getColor(R.color.tab_text_blue));
			
			b_teacher_announcements.setBackgroundResource(R.color.actionbar_color);
			b_teacher_announcements.setTextColor(getResources().getColor(R.color.tab_text_blue));
			
			b_teacher_messages.setBackgroundResource(R.color.light_grey);
			b_teacher_messages.setTextColor(getResources().getColor(R.color.black));
		}
		
	}
	
	
	/**
	 * Rebuilds the shared list from the database for the given group; the repeated clear and
	 * notify calls all lead to the same end state of just the stored rows for that group.
	 */
	private void updateSchoolNewsArrayList(String targetGroup){
		String targetGroupDB = targetGroup;
		announcementNotificationList.clear();
		GlobalFunction.showLog("i", "TESTCURRENTTARGET", "clear TESTCURRENTTARGET IS" + targetGroup);
		mySchoolNewsAdapter.notifyDataSetChanged();
		if(targetGroup.equals(TEACHER_MESSAGE_TARGET_GROUP)){
			announcementNotificationList.clear();
			mySchoolNewsAdapter.notifyDataSetChanged();
			
			announcementNotificationList.addAll(myAnnouncementSQLiteHandler.getCommentMessagesFromDB(appStudentID));
			mySchoolNewsAdapter.notifyDataSetChanged();
			
			generateEmptyFooterView();
		}else{
			announcementNotificationList.clear();
			mySchoolNewsAdapter.notifyDataSetChanged();
			
			announcementNotificationList.addAll(myAnnouncementSQLiteHandler.getAnnouncementsFromDB(appStudentID, targetGroupDB));
			mySchoolNewsAdapter.notifyDataSetChanged();
			
			generateEmptyFooterView();
		}
		
	}

	/**
	 * Treats a footer count of 1 as "empty view absent" and 2 as "empty view present", adding it
	 * only for an empty list and removing it only for a non-empty one; a second call in a row
	 * therefore changes nothing.
	 */
	public void generateEmptyFooterView(){
		
		if(announcementNotificationList.isEmpty()&&lv_school_news_list.getRefreshableView().getFooterViewsCount()==1){
			lv_school_news_list.getRefreshableView().addFooterView(noitem_footer_view, null, false);
		}else if(!announcementNotificationList.isEmpty()&& lv_school_news_list.getRefreshableView().getFooterViewsCount()==2){
			lv_school_news_list.getRefreshableView().removeFooterView(noitem_footer_view);
		}
		
	}
	
	private void refreshAnnouncementFromServerWithTargetGroup(String inputTargetGroup){
		
		// Final copy so the anonymous task can read the group it was started for, even after
		// targetGroup changes.
		final String requestTargetGroup = inputTargetGroup;
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				// Becomes false on a null response or a protocol or IO error; a JSONException
				// leaves it true, so a malformed reply shows no failure toast.
				Boolean httpRequestSuccess = true;
				
				
				if(requestTargetGroup.equals(TEACHER_MESSAGE_TARGET_GROUP)){
					JSONObject announcementRequestEncrypted = jsonWriterHandler.writeGetTeacherMessageRequest(accountInfo,student,aesHandler);
				
					try {
						
						// The request body is encrypted by jsonWriterHandler; a null response is
						// counted as a failed refresh.
						JSONObject responseObject = GlobalFunction.doHttpConnection(school.getIntranetURL()+SCHOOL_API_SUFFIX,announcementRequestEncrypted);

						if(responseObject != null)
						{
							JSONArray teacherCommentMessagesArray = new JSONArray();
							
							JSONObject responseDecrytped = null;
							// If decryption yields null, the stored data is left as it was and the
							// refresh still reports success.
							responseDecrytped = aesHandler.DecodeInfo(responseObject);
							
							if(responseDecrytped != null)
							{
								teacherCommentMessagesArray = responseDecrytped.getJSONObject("Result").getJSONArray("CommentMessages");
								
								ArrayList<CommentMessages> teacherCommentMessagesList = new ArrayList<CommentMessages>();
								teacherCommentMessagesList = jsonparser.parseCommentMessagesItems(appStudentID, teacherCommentMessagesArray);
								
								// An empty server list clears the stored messages for this
								// student, so messages removed on the server also disappear
								// locally.
								if(!teacherCommentMessagesList.isEmpty()){
									myAnnouncementSQLiteHandler.addCommentMessages(teacherCommentMessagesList, appStudentID);
									GlobalFunction.showLog("i", "SCHOOLNEWSTESTCommentMessagesArra", "size" + myAnnouncementSQLiteHandler.getCommentMessagesFromDB(appStudentID).size());
								}else{
									myAnnouncementSQLiteHandler.clearCommentMessages(appStudentID);
								}
								

							}

						}else
						{
							GlobalFunction.showLog("i", "responseObject_Null" , "refresh teacher message from server response Null");
							httpRequestSuccess = false;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						httpRequestSuccess = false;
					} catch (IOException e) {
						e.printStackTrace();
						httpRequestSuccess = false;
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
					
					
				}else{
						
						// Unlike the message request, this one also sends the parent and the group
						// code, so one builder serves both "S" and "C".
						JSONObject announcementRequestEncrypted = jsonWriterHandler.buildGetAnnouncementRequest(accountInfo, parent, student, aesHandler, requestTargetGroup);
						
						try {

							JSONObject responseObject = GlobalFunction.doHttpConnection(
									school.getIntranetURL()+SCHOOL_API_SUFFIX,
									announcementRequestEncrypted);
							
							if(responseObject != null)
							{
								JSONArray announcementsArray = new JSONArray();

								JSONObject responseDecrytped = null;
								responseDecrytped = aesHandler.DecodeInfo(responseObject);
								GlobalFunction.showLog("i", "SCHOOLNEWSTEST", String.valueOf(responseDecrytped));
								
								if(responseDecrytped != null){
									
									announcementsArray = responseDecrytped.getJSONObject("Result").getJSONArray("Announcement");
									GlobalFunction.showLog("i", "SCHOOLNEWSTEST", announcementsArray.toString()+" targetGroup:"+targetGroup);
									
									ArrayList<Announcement> refreshedAnnouncementList = new ArrayList<Announcement>();
									refreshedAnnouncementList = jsonparser.parseAnnouncementItems(appStudentID, announcementsArray);
									
									// Same replace-or-clear rule as for messages, limited to this
									// student and this group.
									if(!refreshedAnnouncementList.isEmpty()){
										myAnnouncementSQLiteHandler.addSchoolAnnouncementsToDB(refreshedAnnouncementList, appStudentID, requestTargetGroup);
									}else{
										myAnnouncementSQLiteHandler.clearSchoolAnnouncements(appStudentID,requestTargetGroup);
									}
									
									

								}
								
							}else
							{
								GlobalFunction.showLog("i", "responseObject_Null" , "refresh announcement from server response Null");
								httpRequestSuccess = false;
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							httpRequestSuccess = false;
						} catch (IOException e) {
							e.printStackTrace();
							httpRequestSuccess = false;
						} catch (JSONException e) {
							e.printStackTrace();
						} 

					}
				return httpRequestSuccess;
			}
			@Override
			protected void onPostExecute(Boolean httpRequestSuccess) {
				super.onPostExecute(httpRequestSuccess);
				
				lv_school_news_list.onRefreshComplete();

				GlobalFunction.showLog("i", "refreshAnnouncementFromServer", "done");
				
				// Example: the user pulls on "S", then taps "C" before the "S" task ends; its
				// onPostExecute sees "C" differs from "S" and skips the reload, while the "C" task
				// reloads when it finishes.
				if(targetGroup.equals(requestTargetGroup)){
					updateSchoolNewsArrayList(targetGroup);
				}
				
				if(!httpRequestSuccess)
				{
					// Shows one toast per failed task, so up to three can appear after a single
					// pull.
					Toast.makeText(applicationContext, applicationContext.getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
				}
				
				
				// Run even when no reload happened, so the footer matches the list as it is now.
				generateEmptyFooterView();
			}
			
		}.execute();
		
	}
	
	/**
	 * Binds rows straight from the list passed in, which is the fragment's shared list, so changes
	 * to it appear after notifyDataSetChanged.
	 */
	private class SchoolNewsAdapter extends BaseAdapter
	{
		
		private ArrayList<AppNotification> schoolNewsArrayList = new ArrayList<AppNotification>();
		
		public SchoolNewsAdapter(ArrayList<AppNotification> schoolNewsArrayList) {
			this.schoolNewsArrayList = schoolNewsArrayList;
		}

		@Override
		public int getCount() {
			return schoolNewsArrayList.size();
		}

		@Override
		public AppNotification getItem(int position) {
			return schoolNewsArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the ID, so IDs change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh holder is built on every call but is replaced by the stored one when a
			// recycled view arrives.
			SchoolNewsItemViewHolder schoolNewsItemListViewHolder = new SchoolNewsItemViewHolder();
			
			
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.announcement_list_item, parent, false);
				
				schoolNewsItemListViewHolder.tv_announcement_item_title = (TextView) convertView.findViewById(R.id.tv_announcement_item_title);
				schoolNewsItemListViewHolder.tv_announcement_item_time = (TextView) convertView.findViewById(R.id.tv_announcement_item_time);
				
				convertView.setTag(schoolNewsItemListViewHolder);
			}else{
				schoolNewsItemListViewHolder = (SchoolNewsItemViewHolder) convertView.getTag();
			}
			
			schoolNewsItemListViewHolder.tv_announcement_item_title.setText(getItem(position).getNotificationTitle());
			Timestamp currentDate = getItem(position).getTimeStamp();
			GlobalFunction.showLog("i", "currentDate", currentDate.toString());
			String itemTimeString = GlobalFunction.formatDate(currentDate, getActivity(), false, true);
			
			// The cast holds because targetGroup and the list contents change together: onClick
			// reloads synchronously right after setting the group.
			if(targetGroup.equals(TEACHER_MESSAGE_TARGET_GROUP)){
				itemTimeString += "  "+((CommentMessages)getItem(position)).getPostUserDisplayName();
			}
			
			schoolNewsItemListViewHolder.tv_announcement_item_time.setText(itemTimeString);
			
			return convertView;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			
			Boolean isEnable = true;
			
			// In the "M" group every row is disabled, so messages cannot be clicked and never open
			// the web view.
			if(targetGroup.equals(TEACHER_MESSAGE_TARGET_GROUP)){
				isEnable = false;
			}
			return isEnable;
		
		}
		
	}
	
	/**
	 * Caches the two text views of one row in the view's tag, so recycled rows skip findViewById.
	 */
	private class SchoolNewsItemViewHolder
	{
		TextView tv_announcement_item_title;
		TextView tv_announcement_item_time;
	}
	
}
