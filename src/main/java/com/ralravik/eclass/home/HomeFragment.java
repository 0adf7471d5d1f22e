/*
 * Builds the home screen for one student. It shows school and student details, today's attendance
 * and a single pull-to-refresh list that mixes push messages, eNotices, announcements, teacher
 * messages, homework, outstanding payments and ValriVo items. Data always reaches the list through
 * the local SQLite tables: server responses are decrypted and written to the tables, and then
 * refreshListViewFromDB rereads them, merges and sorts them newest first, and redraws the list. A
 * refresh first tries one merged encrypted Volley request. If that request fails, one AsyncTask is
 * started for each module, and a shared counter holds back the rebuild until the last of those
 * tasks finishes. Module flags read in onCreate decide which modules are requested, read back and
 * shown.
 */
package com.ralravik.eclass.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.announcement.SchoolNewsFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.homework.EHomeworkWebViewFragment;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.AnnouncementSQLiteHandler;
import com.ralravik.eclass.includes.database.ENoticeSQLiteHandler;
import com.ralravik.eclass.includes.database.EPaymentSQLiteHandler;
import com.ralravik.eclass.includes.database.HomeworkSQLiteHandler;
import com.ralravik.eclass.includes.database.ValriVoSQLiteHandler;
import com.ralravik.eclass.includes.database.ModuleAccessRightSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import app.audio.AudioPlayer;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.valrivo.ValriVoWebViewFragment;
import com.ralravik.eclass.payment.EPaymentFragment;
import com.ralravik.eclass.pushmessage.PushMessageFragment;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Announcement;
import com.ralravik.eclass.utils.AppNotification;
import com.ralravik.eclass.utils.Attendance;
import com.ralravik.eclass.utils.ClassHomeWorkImage;
import com.ralravik.eclass.utils.CommentMessages;
import com.ralravik.eclass.utils.EHomework;
import com.ralravik.eclass.utils.ENotice;
import com.ralravik.eclass.utils.ValriVo;
import com.ralravik.eclass.utils.ModuleAccessRight;
import com.ralravik.eclass.utils.OutstandingPayment;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.PushNotification;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.ralravik.eclass.utils.TransactionRecord;
import com.ralravik.eclass.utils.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by MainActivity. It relies on MainActivity for the account and student IDs and
 * for the once-per-process refreshed flag, and it swaps itself for a detail fragment in
 * fl_main_container when a list row is tapped.
 */
public class HomeFragment extends Fragment{


	/**
	 * One SQLite handler per module, all created in onCreate from the activity. Both the main
	 * thread and the AsyncTask background threads use them.
	 */
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private ENoticeSQLiteHandler mENoticeSQLiteHandler;
	private PushMessageSQLiteHandler mPushMessageSQLiteHandler;
	private HomeworkSQLiteHandler myHomeworkSQLiteHandler;
	private EPaymentSQLiteHandler myEPaymentSQLiteHandler;
	private ValriVoSQLiteHandler myValriVoSQLiteHandler;
	private ModuleAccessRightSQLiteHandler mModuleAccessRightSQLiteHandler;
	private AnnouncementSQLiteHandler mAnnouncementSQLiteHandler;
	//For pull to refresh
	private PullToRefreshListView lv_notification;
	/**
	 * Adapter built over the same ArrayList object held in notificationList. Clearing and
	 * refilling that list in place, then calling notifyDataSetChanged, is what updates the rows.
	 */
	private NotificationAdapter notificationAdapter;
	/**
	 * Rows shown in the list, in sorted order. Click handling indexes this list directly, so it
	 * must stay in step with the adapter.
	 */
	private ArrayList<AppNotification> notificationList; 
	/**
	 * Set by the adapter's getView to the item currently being drawn, so it holds whichever row
	 * was bound last.
	 */
	public AppNotification thisNotification;

	/**
	 * Private app preferences, named by MyApplication. Payment refreshes store each student's
	 * balance here.
	 */
	private SharedPreferences mPreferences;

	private final String LOGINSUCCESS = "Y";
	
	/**
	 * Appended to the school's intranet URL to form the endpoint for every request in this
	 * fragment.
	 */
	private final String SCHOOL_API_SUFFIX = "eclassappapi/index.php";	

	/**
	 * Timestamp of the first unread push notification, as returned by the handler in
	 * getTimeOrderAppNotificationList before that list is sorted.
	 */
	public Timestamp pushNotificationsFirstTimestamp;
	/**
	 * Footer inflated once in onCreate. It is added to the list only while the merged list is
	 * empty and removed again once items exist.
	 */
	private View noitem_footer_view;
	//For JSON
	private AESHandler aesHandler;

	/**
	 * Static, so other fragments can read it. It is set to the tapped push notification's
	 * timestamp just before that message's fragment is opened.
	 */
	public static Timestamp currentTimestamp;
	
	/**
	 * Filled by refreshHomeWorkTodayPhoto on a background thread and then handed to a nested task
	 * that stores it.
	 */
	private ArrayList<ClassHomeWorkImage> classHomeWorkImages;
	
	/**
	 * Both IDs come from MainActivity in onCreate and key nearly every database read and write in
	 * this fragment.
	 */
	private int appAccountID;
	private int appStudentID;

	/**
	 * Assigned only for parent accounts ("P") in onCreateView. Code later casts it to Parent for
	 * request building.
	 */
	private User user;
	private AccountInfo  account;
	private Student student;
	private School school;

	/**
	 * Application object that holds the AES key, the current fragment tag and the session lookup.
	 */
	private MyApplication applicationContext;

	private JsonWriterHandler jsonWriterHandler;
	private Jsonparser jsonparser;

	/**
	 * Rows for this student, read once in onCreate. They are used only to set the six access flags
	 * below.
	 */
	private ArrayList<ModuleAccessRight> moduleAccessRights;
	//User access right
	private Boolean eNoticeAccessRight;
	/**
	 * These flags are false by default and set to true in onCreate only for modules whose record
	 * status is 1. Each one gates both the server request and the database read-back for its
	 * module.
	 */
	private Boolean ePaymentAccessRight;
	private Boolean eHomeworkAccessRight;
	private Boolean schoolNewsAccessRight;
	private Boolean galmeVoAccessRight;
	private Boolean valriVoAccessRight;
	/**
	 * Custom view added into fl_attendance_container. Its arrive and leave TextViews get the
	 * attendance text from the database rebuild and from getStudentAttendanceInfo.
	 */
	private HomeAttendanceView homeAttendanceView; 
	private FrameLayout attendanceContainerLayout;
	
	/**
	 * 1 means the full attendance view, 2 means the compact view and 0 means hidden. The value is
	 * parsed from a per-user shared preference in onCreateView and also picks the separator placed
	 * before status labels.
	 */
	private int attendanceViewStyle;

	/**
	 * School intranet URL plus SCHOOL_API_SUFFIX, set in onCreateView. The merged request and the
	 * attendance request use it.
	 */
	private String requesturl;

	/**
	 * Session ID for this account, fetched once in onCreateView and put into every request body
	 * built here.
	 */
	private String thisSessionID;

	/**
	 * onResume triggers a refresh only when more than this many milliseconds have passed since the
	 * last refresh was recorded.
	 */
	private static final long AUTO_REFRESH_DURATION_MILLIS = 1800000L; //30 minutes
	
	static int teststatic=0;
	
	/**
	 * Sets up state that does not depend on the view. It tags the fragment as "home", sets the
	 * title, opens all database handlers and the JSON and AES helpers, reads the account and
	 * student IDs from MainActivity, and turns this student's module access records into boolean
	 * flags. onCreateView reads everything set up here, so onCreate must run first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GlobalFunction.showLog("i","Homefragment","onCreate start");
		super.onCreate(savedInstanceState);

		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("home");
		//Fragment title
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if(actionBar != null){
			actionBar.setTitle(getString(R.string.home));
		}

		mPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
		myAccountSQLiteHandler = new AccountSQLiteHandler(getActivity());
		mENoticeSQLiteHandler = new ENoticeSQLiteHandler(getActivity());
		mPushMessageSQLiteHandler = new PushMessageSQLiteHandler(getActivity());
		mAnnouncementSQLiteHandler = new AnnouncementSQLiteHandler(getActivity());
		myHomeworkSQLiteHandler = new HomeworkSQLiteHandler(getActivity());
		myEPaymentSQLiteHandler = new EPaymentSQLiteHandler(getActivity());
		myValriVoSQLiteHandler = new ValriVoSQLiteHandler(getActivity());
		mModuleAccessRightSQLiteHandler = new ModuleAccessRightSQLiteHandler(getActivity());
		
		jsonWriterHandler = new JsonWriterHandler();
		jsonparser = new Jsonparser();
		
		// The AES helper is keyed from the application. Every request from the fallback path and
		// every merged request is encrypted with it, and every reply is decrypted with it.
		String aesKey = applicationContext.getAESKey();
		aesHandler = new AESHandler(aesKey);

		notificationList = new ArrayList<AppNotification>();

		appAccountID = ((MainActivity)getActivity()).getAppAccountID();
		appStudentID = ((MainActivity)getActivity()).getAppStudentID();

		//footer view
		noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);

		// Only records whose status is 1 grant access. A module that is missing, or whose status
		// is anything else, keeps its flag false.
		moduleAccessRights = mModuleAccessRightSQLiteHandler.getModuleAccessRightListByAppStudentID(appStudentID);
		
		eHomeworkAccessRight=false;
		eNoticeAccessRight=false;
		ePaymentAccessRight=false;
		schoolNewsAccessRight=false;
		galmeVoAccessRight=false;
		valriVoAccessRight=false;
		
		// Module names map to flags by exact, case-sensitive match. For example, a record with
		// name "eAtt" and status 1 sets galmeVoAccessRight, and a name not listed here changes
		// nothing.
		for(ModuleAccessRight moduleAccessRight:moduleAccessRights){
			String moduleName = moduleAccessRight.getModuleName();
			GlobalFunction.showLog("i","moduleName", moduleName);
			if (moduleAccessRight.getRecordStatus() == 1){
				if (moduleName.equals("eHW"))
					eHomeworkAccessRight = true;
				if (moduleName.equals("eNotice"))
					eNoticeAccessRight = true;
				if (moduleName.equals("ePayment"))	
					ePaymentAccessRight = true;
				if (moduleName.equals("schoolNews"))
					schoolNewsAccessRight = true;
				if (moduleName.equals("eAtt"))
					galmeVoAccessRight = true;
				if (moduleName.equals("valriVo"))
					valriVoAccessRight = true;
			}
		}

		setHasOptionsMenu(false);

		GlobalFunction.showLog("i","Homefragment","oncreate done");
	}

	/**
	 * Inflates the layout, fills in the school, parent, student and class text and the student
	 * photo, and applies the attendance style. It starts async loads for the banner and logo,
	 * wires the list's refresh and click listeners, and loads the list from the database. If no
	 * server refresh has happened yet in this process, the database load then starts one.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GlobalFunction.showLog("i","Homefragment","onCreateView start");


		View myFragmentView = inflater.inflate(R.layout.fragment_home, container, false);


		TextView tv_home_school_chinese_name = (TextView)myFragmentView.findViewById(R.id.tv_home_school_chinese_name);
		TextView tv_home_school_english_name = (TextView)myFragmentView.findViewById(R.id.tv_home_school_english_name);
		TextView tv_home_student_name = (TextView)myFragmentView.findViewById(R.id.tv_home_student_name);
		TextView tv_home_parent = (TextView)myFragmentView.findViewById(R.id.tv_home_parent);
		TextView tv_home_class_name = (TextView)myFragmentView.findViewById(R.id.tv_home_class_name);


		final NetworkImageView tv_student_photo = (NetworkImageView)myFragmentView.findViewById(R.id.iv_home_student_photo);
		final NetworkImageView iv_home_school_logo = (NetworkImageView)myFragmentView.findViewById(R.id.iv_home_school_logo);
		final NetworkImageView iv_home_school_banner = (NetworkImageView)myFragmentView.findViewById(R.id.iv_home_school_banner);

		// The attendance view is built in code and added to its container. showAttendanceView may
		// later hide that container and move the list up.
		attendanceContainerLayout = (FrameLayout)myFragmentView.findViewById(R.id.fl_attendance_container);
		homeAttendanceView = new HomeAttendanceView(applicationContext);
		attendanceContainerLayout.addView(homeAttendanceView);

		//For ListView
		lv_notification = (PullToRefreshListView)myFragmentView.findViewById(R.id.lv_home_notification_list);

		GlobalFunction.showLog("i","Homefragment", "initialize user");

		//Initialize user object 
		account = myAccountSQLiteHandler.getAccountInfo(appAccountID);
		// Account type decides how user is filled. Only "P" loads a parent here, and the "S" and
		// "T" branches assign nothing.
		String accountType = account.getAccountType();
		if (accountType.equals("P"))
			user = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		else if (accountType.equals("S")) {
		} else if (accountType.equals("T")) {
		}


		// The school code from the account selects the school row, which supplies the names,
		// school type and intranet URL used throughout.
		String schoolCode = account.getSchoolCode();
		GlobalFunction.showLog("i","HomeFragment","HomeFragment:"+schoolCode);

		//Initialize school object
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(schoolCode);
		GlobalFunction.showLog("i","Homefragment","end initialize user");

		String schoolNameEn = school.getSchoolEnglishName();
		String SchoolNameCh = school.getSchoolChineseName();

		Parent oNameParent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		String parentNameCh = oNameParent.getNameByLanguage();


		GlobalFunction.showLog("i","HomeFragment", " student"+appStudentID);
		// The student row supplies the class name, display name, photo path and, in other methods,
		// the intranet user ID used in requests.
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		if(student==null){
			GlobalFunction.showLog("i","HomeFragment", "null student"+appStudentID);
		}
		String classNameCh = student.getClassNameByLanguage();

		String StudentName = student.getNameByLanguage();

		// The photo URL is the school intranet URL with the student's photo path appended, loaded
		// through the shared image loader with a loading placeholder.
		String studentPhotoLink = school.getIntranetURL() + student.getOfficalPhotoPath();

		tv_student_photo.setDefaultImageResId(R.drawable.loading);
		tv_student_photo.setImageUrl(studentPhotoLink, AudioPlayer.getInstance(applicationContext).getImageLoader());
		tv_student_photo.setErrorImageResId(R.drawable.loading);

		tv_home_school_chinese_name.setText(SchoolNameCh);
		tv_home_school_english_name.setText(schoolNameEn);
		tv_home_student_name.setText(StudentName);
		tv_home_parent.setText(parentNameCh);
		tv_home_class_name.setText(classNameCh);


		// 1 = full, 2 = am only, 0 = hidden
		String attendanceFlagValue = GlobalFunction.getUserCustFlagValueFromSharedPreference(getActivity(), "homeAttendanceViewStyle", school.getSchoolCode(), user.getUserID());
		// The stored flag maps "full" to 1, "am" to 2 and "hide" to 0. Any other value, including
		// an unexpected one, falls back to 1, the full view.
		if (attendanceFlagValue.equals("full"))
			attendanceViewStyle = 1;
		else if (attendanceFlagValue.equals("am"))
			attendanceViewStyle = 2;
		else if (attendanceFlagValue.equals("hide"))
			attendanceViewStyle = 0;
		else
			attendanceViewStyle = 1;
		
		// Must run after attendanceViewStyle is set and after lv_notification is looked up,
		// because the hidden case changes the list's layout params.
		showAttendanceView(attendanceViewStyle, galmeVoAccessRight);
		
		requesturl = school.getIntranetURL() + SCHOOL_API_SUFFIX;
		//HTTP Request Parameter
		thisSessionID = MyApplication.getSessionId(appAccountID, applicationContext);
		// The banner and logo requests share one unencrypted request body. The intranet URL is
		// passed along so each reply's image path can be turned into a full URL.
		final String shoolIntranetURL = school.getIntranetURL();
		JSONObject schoolBadgeExistRequest;
		try {
			// If building the request body throws, both image loads are skipped and the views keep
			// their layout defaults.
			schoolBadgeExistRequest = jsonWriterHandler.writeSchoolBannerJson(thisSessionID);
			// for school banner
			getschoolBanner(requesturl,iv_home_school_banner, schoolBadgeExistRequest, shoolIntranetURL );
			// for school logo
			getschoolBadge(requesturl,iv_home_school_logo, schoolBadgeExistRequest, shoolIntranetURL );
		} catch (Exception e2) {
			e2.printStackTrace();
		}





		// The adapter is created over the still-empty notificationList, and rows appear only after
		// refreshListViewFromDB fills it.
		notificationAdapter = new NotificationAdapter(notificationList);

		// A non-selectable empty header is added. Together with the pull-to-refresh header, that
		// puts two headers ahead of the first data row, which the click offsets depend on.
		View empty_header_view = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
		lv_notification.getRefreshableView().addHeaderView(empty_header_view, null, false);


		lv_notification.setAdapter(notificationAdapter);
		//pull to refresh
		lv_notification.setPullLabel(getString(R.string.pull_to_refresh));
		lv_notification.setRefreshingLabel(getString(R.string.refreshing));
		lv_notification.setReleaseLabel(getString(R.string.release_to_refresh));

		// A manual pull stamps the loading layout with the current time and calls refreshAction.
		// refreshAction skips the network when a merged request is already in flight.
		lv_notification.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
				String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
				refreshAction();



			}
		});



		// Tapping a row opens a detail fragment that replaces fl_main_container. The row's
		// notification type picks the fragment, and each case casts the list item to the subclass
		// that matches that type.
		lv_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment fragment;
				// the list has two header views (pull header and empty header)
				int type = notificationList.get(position-2).getNotificationType();
				((MainActivity) getActivity()).setActionBarInfo(type);
				// Types 0 to 5 and 7 are handled. Any other type falls to default and opens
				// nothing, although setActionBarInfo has already been called with it.
				switch(type){

					
				case 0:{
					// For a list item at position 2 this reads notificationList index 0, the same
					// offset as the type lookup above.
					PushNotification thisPushNotification = (PushNotification) notificationList.get(position-1-1);
					Bundle pushNotificationBundle = new Bundle();
					int pushNotificationID = thisPushNotification.getNotificationID();
					pushNotificationBundle.putInt("pushNotificationID",pushNotificationID);
					fragment = new PushMessageFragment();
					
					fragment.setArguments(pushNotificationBundle);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, fragment);
					// The tapped message's timestamp is saved in the static field before the
					// transaction commits, so the opened fragment can read it.
					currentTimestamp=notificationList.get(position-1-1).getTimeStamp();
					GlobalFunction.showLog("i","HomeFragmentCurrentTimestamp","currentTimestamp in Homefragment is:"+currentTimestamp);
					transaction.commit();
					break;
				}
				case 1:{

					Announcement thisAnnouncement = (Announcement) notificationList.get(position-1-1);
					Bundle b = new Bundle();
					// The app language is appended as the parLang query parameter, so contentURL
					// is expected to already contain a query string.
					b.putString("contentURL", thisAnnouncement.getContentURL()+"&parLang="+GlobalFunction.getLanguage());
					b.putString("CURRENTTARGET", thisAnnouncement.getTargetGroup());

					//Open Announcement Content View(Web View)
					Fragment AnnouncementWebView = new AnnouncementWebViewFragment();
					AnnouncementWebView.setArguments(b);
					GlobalFunction.showLog("i", "contentURL", thisAnnouncement.getContentURL());
					applicationContext.setFragmentTag("announcement_webview");
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, AnnouncementWebView);
					transaction.commit();
					break;
				}
				case 2:{
					ENotice thisENotice = (ENotice) notificationList.get(position-1-1);
					Bundle b = new Bundle();

					// The current time in whole seconds. For example, 1700000000123 ms becomes
					// "1700000000", which is sent as the time parameter next to the authorization
					// code.
					Long tsLong = System.currentTimeMillis()/1000;
					String timeStampString = tsLong.toString();
					String authCode = MyApplication.getAuthorizationCode(applicationContext, user.getUserID(), school.getSchoolCode());
					
					b.putString("SignURL", thisENotice.getSignURL()+"&parLang="+GlobalFunction.getLanguage()+"&time="+timeStampString+"&AuthCode="+authCode);
					//pass the ENotice AppNoticeID to eNoticeWebViewFragment
					b.putInt("AppNoticeID", thisENotice.getNotificationID());
					Fragment eNoticeWebView = new ENoticeWebViewFragment();
					eNoticeWebView.setArguments(b);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, eNoticeWebView);
					transaction.commit();
					break;
				}
				case 3:{
					EHomework thisEHomework = (EHomework)notificationList.get(position-1-1);
					Bundle b = new Bundle();
					b.putString("HomeworkURL", thisEHomework.getViewUrl()+"&parLang="+GlobalFunction.getLanguage());
					// The homework's app ID is passed with its URL so the web view fragment can
					// identify the record it shows.
					b.putInt("AppHomeworkID", thisEHomework.geteHomeworkAppID());
					fragment = new EHomeworkWebViewFragment();
					fragment.setArguments(b);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, fragment);
					transaction.commit();
					break;
				}
				case 4: {
					// The payment row is cast but not passed on. The payment fragment opens on its
					// own list, not on this item.
					OutstandingPayment  payment = (OutstandingPayment)notificationList.get(position-1-1);
					applicationContext.setFragmentTag("epayment");
					fragment = new EPaymentFragment();
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, fragment);
					transaction.commit();
					break;
				}
				case 5:{
					applicationContext.setFragmentTag("announcement");
					Bundle bundle= new Bundle();
					// Type 5 is a teacher comment message. It opens the news list with target
					// group "M" rather than a single item.
					bundle.putString("CURRENTTARGET", "M");

					fragment = new SchoolNewsFragment();
					fragment.setArguments(bundle);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, fragment);
					transaction.commit();
					break;
				}
				case 7:{
					ValriVo thisValriVo = (ValriVo) notificationList.get(position-1-1);
					Bundle b = new Bundle();
					// Same pattern as homework: the item URL plus parLang, and the item's app ID
					// under its own key.
					b.putString("ValriVoURL", thisValriVo.geturl()+"&parLang="+GlobalFunction.getLanguage());
					b.putInt("AppValriVoID", thisValriVo.getappValriVoID());
					fragment = new ValriVoWebViewFragment();
					fragment.setArguments(b);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.replace(R.id.fl_main_container, fragment);
					transaction.commit();

					break;
				}

				default:break;

				}
			}

		});

		//First time launch: load from DB, then refresh from server
		if(!MainActivity.getRefreshedDataFromServerOnce()){
			
			// The true flag makes the database load, once finished, also start a server refresh.
			// Later visits in the same process only redraw from the database.
			GlobalFunction.showLog("i","getRefreshedDataFromServerOnce", "here 1");
			refreshListViewFromDB(lv_notification, true);
		}else{
			
			GlobalFunction.showLog("i","getRefreshedDataFromServerOnce", "here 2");
			
			refreshListViewFromDB(lv_notification, false);
		}
		
		GlobalFunction.showLog("i","Homefragment", "onCreateView done");

		// The new view is returned
		return myFragmentView;

	}

	//Executed after onCreateView and also when coming back from another fragment;
	//refreshes when the last refresh is older than AUTO_REFRESH_DURATION_MILLIS
	@Override
	public void onResume() {
	    // Catches up when the fragment comes back to the foreground after more than 30 minutes.
	    // Any refresh indicator still showing is reset first, then set again while the new refresh
	    // runs.
	    super.onResume();
	    if (isRefreshNeededAfterDuration()) {
	    	
	    	GlobalFunction.showLog("i","autoRefreshAfterDuration", "refresh");
	    	lv_notification.onRefreshComplete();
	    	lv_notification.setRefreshing(true);
	    	refreshAction();
	    }else{
	    	
	    	GlobalFunction.showLog("i","autoRefreshAfterDuration", "do not refresh");
	    }
	}
	
	/**
	 * Sends a merged request unless one is still waiting. The refresh time is recorded either way,
	 * so the 30-minute timer restarts even when no new request was sent.
	 */
	private void refreshAction(){
    	if(waitingMergeRequestResponse==false){
    		refreshDataFromServerByMergeRequest();
    		GlobalFunction.showLog("i","refreshDataFromServerByMergeRequest", "here 1");
    	}
		saveLastRefreshTime(applicationContext);
	}
	
    /**
     * Saves the current time under "homeLastRefreshTime" in the default shared preferences, which
     * are separate from mPreferences.
     */
    private void saveLastRefreshTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong("homeLastRefreshTime", currentTimeMillis);
        editor.commit();
    }

    /**
     * If nothing has been saved yet, the current time is returned, so on the first launch the
     * elapsed time is about 0 and onResume does not refresh.
     */
    private long getLastRefreshTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("homeLastRefreshTime", currentTimeMillis);
    }

    /**
     * Elapsed time is now minus the saved time. For example, 1,860,000 ms elapsed is greater than
     * 1,800,000, so this returns true, while exactly 1,800,000 returns false because the check is
     * strict.
     */
    private boolean isRefreshNeededAfterDuration() {

        long lastRefreshTimeMillis = getLastRefreshTime(applicationContext);
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - lastRefreshTimeMillis;
        GlobalFunction.showLog("i","autoRefreshAfterDuration", "duration: " + duration );
        GlobalFunction.showLog("i","autoRefreshAfterDuration", "AUTO_REFRESH_DURATION_MILLIS: " + AUTO_REFRESH_DURATION_MILLIS );
        boolean result = duration > AUTO_REFRESH_DURATION_MILLIS;
        return result;
    }
    
    //Fallback refresh: one request per module
	private void refreshFromServerOLD(PullToRefreshListView listView) {
		// Tracks whether any list-affecting task was started. The attendance request is left out
		// because it only updates the attendance text views.
		Boolean doAtLeastOneRefresh = false;
		if (galmeVoAccessRight) {
			getStudentAttendanceInfo(appStudentID, appAccountID, homeAttendanceView.tv_home_attend, homeAttendanceView.tv_home_leave);
		}
		if (eNoticeAccessRight) {
			refreshENoticeFromServer(listView);
			doAtLeastOneRefresh = true;
		}

		if(ePaymentAccessRight){
			refreshEPaymentRecord(listView);
			doAtLeastOneRefresh = true;
		}

		// School type "K" skips the news and homework requests. Type "P" also requests class
		// announcements ("C") and teacher messages. For example, a "K" school with only eNotice
		// access runs one eNotice task.
		if (!school.getSchoolType().equals("K")) {
			if (schoolNewsAccessRight) {
				refreshAnnouncementFromServer(listView, "S");
				doAtLeastOneRefresh = true;
			}

			if (eHomeworkAccessRight) {
				refreshEHomeworkListFromServer(listView);
				// for classhomeworkImage
				refreshHomeWorkTodayPhoto();
				doAtLeastOneRefresh = true;
			}

			if (school.getSchoolType().equals("P")) {
				if (schoolNewsAccessRight) {
					refreshAnnouncementFromServer(listView, "C");
					refreshTeacherMessageFromServer(listView, "M");
					doAtLeastOneRefresh = true;
				}
			}
		}
		
		if (valriVoAccessRight) {
			refreshValriVoListFromServer(listView);
			doAtLeastOneRefresh = true;
		}
		
		// With no task started, the counter stays at zero, so the list is rebuilt from the
		// database right away and the pull indicator is cleared.
		if (!doAtLeastOneRefresh) {
			refreshListViewFromDB(listView, false);
		}
	}



	//Refresh eNotice list from server
	private void refreshENoticeFromServer(final PullToRefreshListView listView){
		// Fallback eNotice refresh. A request is built, encrypted, posted and decrypted on a
		// background thread, and the parsed notices replace this student's stored list. Afterwards
		// the counter is decremented and a rebuild is tried.
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				// onPreExecute runs on the calling thread before the background work, so the
				// counter is raised before any task can finish and lower it.
				refreshRequestCount++;
				GlobalFunction.showLog("i","enotice time start",System.currentTimeMillis()+"");

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				@SuppressWarnings("unused")
				JSONObject eNoticeRequestEncrypted = new JSONObject();
				try {
					// Request building, encryption and the HTTP call all run inside this try. A
					// JSONException leaves httpRequestSuccess true, while a protocol or I/O
					// failure sets it false.
					JSONObject eNoticeRequest = JsonWriterHandler.writeENoticeRequestJson(student, user, thisSessionID);
					GlobalFunction.showLog("i","eNotice_request",eNoticeRequest.toString());
					JSONObject eNoticeRequestEncrypted1 = aesHandler.EncodeInfo(eNoticeRequest.toString());
					JSONObject responseObject = GlobalFunction.doHttpConnection(
							school.getIntranetURL()+SCHOOL_API_SUFFIX, eNoticeRequestEncrypted1);
					GlobalFunction.showLog("i","enotice time receive",System.currentTimeMillis()+"");
					if (responseObject != null) {
						
						JSONObject decryptedResponse = aesHandler.DecodeInfo(responseObject);
						if(decryptedResponse!=null){
							GlobalFunction.showLog("i","decryptedResponse_enotice",decryptedResponse.toString());
							JSONArray NoticeArray = new JSONArray();
							// The notices are read from Result.Notice. A decrypted reply missing
							// that path throws JSONException, and the stored notices are left
							// unchanged.
							NoticeArray = decryptedResponse.getJSONObject("Result").getJSONArray("Notice");
							ArrayList<ENotice> refreshedNoticeList = new ArrayList<ENotice>();
							for(int i=0; i<NoticeArray.length();i++){
								JSONObject JSONNotice = new JSONObject();
								JSONNotice=NoticeArray.getJSONObject(i);
								ENotice thisNotice = new ENotice(appStudentID, JSONNotice);
								refreshedNoticeList.add(thisNotice);
							}
							//fill local user db
							mENoticeSQLiteHandler.updateNoticeList(refreshedNoticeList,appStudentID);
							GlobalFunction.showLog("i","enotice time update",System.currentTimeMillis()+"");
						}
					} else {
						GlobalFunction.showLog("i","refreshENoticeFromServer","responseObject_Null");
						httpRequestSuccess = false;
					} 
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					httpRequestSuccess = false;
				} catch (IOException e) {
					e.printStackTrace();
					httpRequestSuccess = false;
				}

				return httpRequestSuccess;
			}


			@Override
			protected void onPostExecute (Boolean httpRequestSuccess){
				super.onPostExecute(httpRequestSuccess);
				GlobalFunction.showLog("i","refreshENoticeFromServer","done");
				// Decrementing before the rebuild call means that when the last pending fallback
				// task ends, the counter is zero and refreshListViewFromDB goes ahead. Earlier
				// tasks' calls return without doing anything.
				refreshRequestCount--;
				refreshListViewFromDB(listView, false);
				if (!httpRequestSuccess) {

				}
			}



		}.execute();
	}

	/*
	 * Refreshes all modules with one merged request (Volley);
	 * falls back to refreshFromServerOLD when the request fails
	 */
    private Boolean waitingMergeRequestResponse = false;
	/**
	 * Builds one request covering every module the flags allow, encrypts it and queues it on the
	 * shared Volley queue. The flag is raised first so that refreshAction will not send a second
	 * request until a response or an error comes back.
	 */
	private void refreshDataFromServerByMergeRequest(){
		waitingMergeRequestResponse = true;
		
		
		
		JSONObject mergedRequestJsonObject = jsonWriterHandler.buildMergedRequest(student, (Parent)user, account, school, thisSessionID,
				eNoticeAccessRight,ePaymentAccessRight,schoolNewsAccessRight, eHomeworkAccessRight,
				galmeVoAccessRight, valriVoAccessRight);
		JSONObject encryptedMergedRequestJsonObject = aesHandler.EncodeInfo(mergedRequestJsonObject.toString());
		JsonObjectRequest request  = new JsonObjectRequest(Request.Method.POST,
				requesturl, encryptedMergedRequestJsonObject,
				new Response.Listener<JSONObject>(){
			//Handle the reponse
			@Override
			public void onResponse(final JSONObject encryptedResponse) {
				
				// The response is handed to a background task for decryption and storage. The flag
				// is cleared as soon as that task is started, not when it finishes.
				handleMergedResponse(encryptedResponse);
				waitingMergeRequestResponse = false;
			}

		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, including a timeout, switches to the module-by-module
				// requests, which then rebuild the list themselves.
				refreshFromServerOLD(lv_notification);
				waitingMergeRequestResponse = false;
			}
		});

				// A 20-second socket timeout with one retry allowed, using Volley's default
				// backoff multiplier.
				int socketTimeout = 20000;//after 20 sec timed out
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
						1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				request.setRetryPolicy(policy);
				GlobalFunction.showLog("i","send merge request","send merge request");
            AudioPlayer.getInstance(applicationContext).getRequestQueue().add(request);
	}



	/**
	 * Decrypts the merged reply and writes each module's section to its table on a background
	 * thread. Each section has its own try, so a missing key skips only that module and the others
	 * are still stored. The list is rebuilt on the main thread once all sections are done.
	 */
	private void handleMergedResponse(final JSONObject encryptedResponse){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				
				JSONObject decryptedResponse = aesHandler.DecodeInfo(encryptedResponse);
				
				
				if (decryptedResponse != null) {
					JSONObject result = new JSONObject();
					JSONObject dailyAttendanceResponse = new JSONObject();
					JSONObject eNoticeResponse = new JSONObject();
					JSONObject ePaymentResponse = new JSONObject();
					JSONObject schoolAnnouncementResponse = new JSONObject();
					JSONObject teacherAnnouncementResponse = new JSONObject();
					JSONObject teacherMessageResponse = new JSONObject();
					JSONObject eHomeworkResponse = new JSONObject();
					JSONObject homeworkImageResponse = new JSONObject();
					JSONObject valriVoResponse = new JSONObject();
					
					String returnResult;

					//store each module's data into the database
					try {
						// Anything other than "Y" in ReturnResult runs the fallback path and
						// returns without touching the database. A missing ReturnResult throws,
						// and the outer catch skips storage.
						returnResult = decryptedResponse.getString("ReturnResult");
						if (!returnResult.equals("Y")) {
							refreshFromServerOLD(lv_notification);
							return null;
						}

						try {
							result = decryptedResponse.getJSONObject("Result");

							//attendance
							try {
								// Attendance is read from its own key. A missing RecordDate,
								// ArrivalTime or LeaveTime skips the whole attendance section,
								// leaving the stored row unchanged.
								dailyAttendanceResponse =  result.getJSONObject("GetStudentAttendanceInfo");
								GlobalFunction.showLog("i","HOMEREFRESH_DAILY",dailyAttendanceResponse.toString());

								// Attendance part
								String recordDate = dailyAttendanceResponse.getString("RecordDate");
								String arriveTime = dailyAttendanceResponse.getString("ArrivalTime");
								String leaveTime = dailyAttendanceResponse.getString("LeaveTime");
								// The default " , " is used when either status field is missing.
								// It splits into two blank parts, so no status label is drawn
								// later.
								String attendanceStatus = " , ";
								try{
									String attendanceStatusArrive = dailyAttendanceResponse.getString("AttendanceStatusArrive");
									String attendanceStatusLeave = dailyAttendanceResponse.getString("AttendanceStatusLeave");
									attendanceStatus = attendanceStatusArrive + "," + attendanceStatusLeave;
								}catch(JSONException e){
									e.printStackTrace();
								}
								GlobalFunction.showLog("i","received attendanceStatus",attendanceStatus);
								Attendance thisStudentAttentdance = new Attendance(recordDate, attendanceStatus, arriveTime, leaveTime, appStudentID);
								// The student's old attendance rows are deleted before the new one
								// is added, so at most one row from this path exists per student.
								myAccountSQLiteHandler.deleteAllStudentAttendance(appStudentID);
								myAccountSQLiteHandler.addStudentAttendance(thisStudentAttentdance);
								
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no daily attendance response");
							}
							//handle eNotice part
							try {
								// Same parsing as the fallback eNotice task, but read from the
								// merged result's eNotice section instead of from Result.
								eNoticeResponse = result.getJSONObject("GetNoticeListForApp");
								JSONArray NoticeArray = eNoticeResponse.getJSONArray("Notice");
								ArrayList<ENotice> refreshedNoticeList = new ArrayList<ENotice>();
								for(int i=0; i<NoticeArray.length();i++){
									JSONObject JSONNotice = new JSONObject();
									JSONNotice=NoticeArray.getJSONObject(i);
									ENotice thisNotice = new ENotice(appStudentID, JSONNotice);
									refreshedNoticeList.add(thisNotice);
								}
								//fill local user db
								mENoticeSQLiteHandler.updateNoticeList(refreshedNoticeList,appStudentID);
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no eNotice response");
							}


							//ePayment format
							try {
								// The balance is stored in preferences per student. For example,
								// student 12 is saved under "EPaymentBalance12".
								ePaymentResponse = result.getJSONObject("GetPaymentDataForApp");
								String balance = ePaymentResponse.getString("Balance");
								mPreferences.edit().putString("EPaymentBalance"+appStudentID, balance).commit();
								JSONArray outstandingPaymentItems = ePaymentResponse.getJSONArray("OutstandingPaymentItems"); 
								JSONArray transactionRecords = ePaymentResponse.getJSONArray("TransactionRecords");
								ArrayList<OutstandingPayment> refreshedOutStandingPayments = jsonparser.parsePaymentItems(outstandingPaymentItems,appStudentID);
								ArrayList<TransactionRecord> refreshedTransactionRecords = jsonparser.parseTransactionRecords(transactionRecords,appStudentID);
								//add payment data to database
								myEPaymentSQLiteHandler.clearOutstandingPayment(appStudentID);
								// Both payment tables are cleared before the add. An empty list
								// from the server therefore leaves this student with no
								// outstanding payments or transactions stored.
								if(refreshedOutStandingPayments.size()>0){
									myEPaymentSQLiteHandler.addOutstandingPayment(refreshedOutStandingPayments);
								}
								myEPaymentSQLiteHandler.clearTransactionRecord(appStudentID);
								if(refreshedTransactionRecords.size()>0){
									myEPaymentSQLiteHandler.addTransactionRecord(refreshedTransactionRecords);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no epayment response");
							}
							//School Announcement
							try {
								// The keys end in S and C to match the target groups passed to
								// addSchoolAnnouncementsToDB. Announcements are only added, never
								// cleared, here, and an empty array writes nothing.
								schoolAnnouncementResponse = result.getJSONObject("GetAnnouncementListForApp###S");
								JSONArray schoolAnnouncement = schoolAnnouncementResponse.getJSONArray("Announcement");
								ArrayList<Announcement> refreshedSchoolAnnouncementList = jsonparser.parseAnnouncementItems(appStudentID,schoolAnnouncement);
								//add to database
								if(!refreshedSchoolAnnouncementList.isEmpty())
									mAnnouncementSQLiteHandler.addSchoolAnnouncementsToDB(refreshedSchoolAnnouncementList,appStudentID,"S");
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no school announcement response");
							}
							//Teacher Announcement/Teacher message
							try {
								teacherAnnouncementResponse = result.getJSONObject("GetAnnouncementListForApp###C");
								JSONArray teacherAnnouncement = teacherAnnouncementResponse.getJSONArray("Announcement");
								ArrayList<Announcement> refreshedTeacherAnnouncementList = jsonparser.parseAnnouncementItems(appStudentID,teacherAnnouncement);
								//add to database
								if(!refreshedTeacherAnnouncementList.isEmpty())
									mAnnouncementSQLiteHandler.addSchoolAnnouncementsToDB(refreshedTeacherAnnouncementList,appStudentID,"C");
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no teacher announcement response");
							}
							try {
								// Teacher comment messages are stored through the announcement
								// handler, with no clear step, only when the parsed list is not
								// empty.
								teacherMessageResponse = result.getJSONObject("GetUserCommentForApp");
								JSONArray teacherMessage = teacherMessageResponse.getJSONArray("CommentMessages");
								ArrayList<CommentMessages> refreshedTeacherCommentMessagesList = jsonparser.parseCommentMessagesItems(appStudentID,teacherMessage);
								if(!refreshedTeacherCommentMessagesList.isEmpty())
									mAnnouncementSQLiteHandler.addCommentMessages(refreshedTeacherCommentMessagesList, appStudentID);
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no teacher message response");
							}

							//eHomework
							try {
								// Homework is stored with a clear-then-add step. Once the array
								// parses, an empty array still removes this student's stored
								// homework.
								eHomeworkResponse = result.getJSONObject("GetHomeworkListForApp");
								JSONArray eHomeworkArray = eHomeworkResponse.getJSONArray("Homework");
								ArrayList<EHomework> eHomeworkList = jsonparser.parseEHomeworkItems(appStudentID, eHomeworkArray);
								//clear first, then add to database
								myHomeworkSQLiteHandler.clearCurrentStudentHomework(appStudentID);
								if(!eHomeworkList.isEmpty())
									myHomeworkSQLiteHandler.addEhomeworksWithSQLiteStatement(eHomeworkList);
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no eHomework response");
							}

							//Homework Image
							try {
								// Class homework images are added without a clear step and only
								// when the parsed list is not empty.
								homeworkImageResponse=result.getJSONObject("GetHomeworkImageForApp");
								JSONArray classHwImagePathArray = homeworkImageResponse.getJSONArray("ClassHwImagePath");

								ArrayList<ClassHomeWorkImage> classHwImagePathList = jsonparser.parseClassHomeWorkImageItems(appStudentID,classHwImagePathArray);
								//add to database
								if(!classHwImagePathList.isEmpty())
									myHomeworkSQLiteHandler.addclassHomeWorkImages(classHwImagePathList, appStudentID);
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no homework image response");
							}
							
							//ValriVo
							try {
								// ValriVo items are cleared and then added when the list is not
								// empty, the same scheme as homework.
								valriVoResponse = result.getJSONObject("GetValriVoForApp");
								JSONArray valriVoArray = valriVoResponse.getJSONArray("ValriVo");
								ArrayList<ValriVo> valriVoList = jsonparser.parseValriVoItems(appStudentID,valriVoArray);
								//clear first
								myValriVoSQLiteHandler.clearCurrentValriVo(appStudentID);
								//update into db
								if(!valriVoList.isEmpty())
									myValriVoSQLiteHandler.addMedicalCaringsWithSQLiteStatement(valriVoList);
								
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalFunction.showLog("i","Response","no valriVo response");
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} catch (JSONException failure) {
						failure.printStackTrace();
					}

				}
				return null;
			}

			@Override
			protected void onPostExecute (Void v){
				// onPostExecute runs on the main thread after storage. The rebuild is skipped if
				// fallback tasks are still counted as pending.
				refreshListViewFromDB(lv_notification, false);
			}
		}.execute();

	}

	//Part of the fallback refresh in refreshFromServerOLD
	private void refreshAnnouncementFromServer(final PullToRefreshListView listView, String targetGroupInput){
		// Fallback announcement refresh for one target group, "S" or "C". The request is built and
		// encrypted by the writer helper, and the parsed items are added to the table for that
		// group.
		final String targetGroup = targetGroupInput;
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				refreshRequestCount++;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				// The request is built before the try, so only the HTTP call and the parsing below
				// are covered by the catches.
				JSONObject announcementRequestEncrypted = jsonWriterHandler.buildGetAnnouncementRequest(account, (Parent)user, student, aesHandler, targetGroup);
				try {
					JSONObject responseObject = GlobalFunction.doHttpConnection(school.getIntranetURL()+SCHOOL_API_SUFFIX, announcementRequestEncrypted);
					if (responseObject != null) {
						JSONArray announcementsArray = new JSONArray();

						JSONObject decryptedResponse = aesHandler.DecodeInfo(responseObject);
						if(decryptedResponse!=null){
							announcementsArray = decryptedResponse.getJSONObject("Result").getJSONArray("Announcement");
							ArrayList<Announcement> refreshedAnnouncementList = new ArrayList<Announcement>();
							refreshedAnnouncementList=jsonparser.parseAnnouncementItems(appStudentID,announcementsArray);
							//fill local user db
							if(!refreshedAnnouncementList.isEmpty())
								mAnnouncementSQLiteHandler.addSchoolAnnouncementsToDB(refreshedAnnouncementList,appStudentID,targetGroup);
						}
					} else {
						GlobalFunction.showLog("i","refreshAnnouncementFromServer","responseObject_Null");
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


				return httpRequestSuccess;
			}

			@Override
			protected void onPostExecute (Boolean httpRequestSuccess){
				super.onPostExecute(httpRequestSuccess);
				GlobalFunction.showLog("i","refreshAnnouncementFromServer","done "+httpRequestSuccess.toString());
				refreshRequestCount--;
				refreshListViewFromDB(listView, false);
				if (!httpRequestSuccess) {

				}
			}


		}.execute();
	}

	//Part of the fallback refresh in refreshFromServerOLD
	private void refreshTeacherMessageFromServer(final PullToRefreshListView listView, String targetGroupInput){

		// Fallback teacher message refresh. It reads Result.CommentMessages and adds the parsed
		// messages to the table when there are any. The target group argument is not used in the
		// request.
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				refreshRequestCount++;
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				JSONObject announcementRequestEncrypted = jsonWriterHandler.writeGetTeacherMessageRequest(account,student, aesHandler);
				try {
					JSONObject responseObject = GlobalFunction.doHttpConnection(school.getIntranetURL()+SCHOOL_API_SUFFIX, announcementRequestEncrypted);

					if (responseObject != null) {

						JSONArray teacherCommentMessagesArray = new JSONArray();
						JSONObject decryptedResponse = aesHandler.DecodeInfo(responseObject);
						if(decryptedResponse!=null){
							teacherCommentMessagesArray = decryptedResponse.getJSONObject("Result").getJSONArray("CommentMessages");
							ArrayList<CommentMessages> refreshedTeacherCommentMessagesList = new ArrayList<CommentMessages>();
							refreshedTeacherCommentMessagesList=jsonparser.parseCommentMessagesItems(appStudentID,teacherCommentMessagesArray);
							//fill local user db
							if(!refreshedTeacherCommentMessagesList.isEmpty())
								mAnnouncementSQLiteHandler.addCommentMessages(refreshedTeacherCommentMessagesList, appStudentID);
						}
					} else {
						GlobalFunction.showLog("i","refreshTeacherMessageFromServer","responseObject_Null ");	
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


				return httpRequestSuccess;
			}

			@Override
			protected void onPostExecute (Boolean httpRequestSuccess){
				super.onPostExecute(httpRequestSuccess);
				GlobalFunction.showLog("i","refreshTeacherMessageFromServer","done ");
				refreshRequestCount--;
				refreshListViewFromDB(listView, false);
				if (!httpRequestSuccess) {

				}


			}
		}.execute();
	}

	//Part of the fallback refresh in refreshFromServerOLD
	private void refreshEHomeworkListFromServer(final PullToRefreshListView listView){

		// Fallback homework refresh. It looks up the parent and student intranet user IDs from the
		// database, requests the homework list and replaces this student's stored homework with
		// the result.
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				refreshRequestCount++;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				JSONObject encodeHomeworkRequest;

				// Both database lookups run on the background thread, so they do not block the UI.
				Parent thisParent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
				int parentIntranetUserID = thisParent.getUserID();

				Student thisStudent = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
				int studentIntranetUserID = thisStudent.getUserID();
				String requesturl = school.getIntranetURL()+SCHOOL_API_SUFFIX;

				try {
					// Any exception while building or encrypting the request is caught by the
					// JSONException branch below, and httpRequestSuccess stays true.
					JSONObject homeworkListJsonRequest = jsonWriterHandler.wirteHomeworkListJsonRequest(thisSessionID, parentIntranetUserID, studentIntranetUserID, school);
					encodeHomeworkRequest = aesHandler.EncodeInfo(homeworkListJsonRequest.toString());


					JSONObject encodeResponse = GlobalFunction.doHttpConnection(requesturl, encodeHomeworkRequest);
					if (encodeResponse != null) {
						ArrayList<EHomework> eHomeworkALL = new ArrayList<EHomework>();
						JSONObject response = aesHandler.DecodeInfo(encodeResponse);
						JSONArray eHomeworkArray = new JSONArray();
						if(response!=null){
							try {
								GlobalFunction.showLog("i","eHomeworkArray"," result"+ response.getJSONObject("Result"));
								// If Result.Homework is missing, this inner catch leaves the array
								// empty. The clear below then still runs, which empties the stored
								// homework.
								eHomeworkArray = response.getJSONObject("Result").getJSONArray("Homework");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<EHomework> eHomeworkList = jsonparser.parseEHomeworkItems(appStudentID, eHomeworkArray);
							eHomeworkALL.addAll(eHomeworkList);

							//remove previous data in db
							myHomeworkSQLiteHandler.clearCurrentStudentHomework(appStudentID);
							if(!eHomeworkALL.isEmpty())
								myHomeworkSQLiteHandler.addEhomeworksWithSQLiteStatement(eHomeworkALL);
						}
					} else {
						GlobalFunction.showLog("i","refreshEHomeworkListFromServer","responseObject_Null");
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


				return httpRequestSuccess;
			}

			@Override
			protected void onPostExecute (Boolean httpRequestSuccess){
				super.onPostExecute(httpRequestSuccess);
				GlobalFunction.showLog("i","refreshEHomeworkListFromServer","done");
				refreshRequestCount--;
				refreshListViewFromDB(listView, false);
				if (!httpRequestSuccess) {

				}


			}
		}.execute();

	}

	


	//Part of the fallback refresh in refreshFromServerOLD
	//need homework image too when refreshing
	public void refreshHomeWorkTodayPhoto(){

		// Fallback request for today's class homework images. It is started with the homework task
		// but is not counted in refreshRequestCount and does not rebuild the list, so the list
		// does not wait for it.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				JSONObject announcementRequestEncrypted = jsonWriterHandler.writeGetHomeWorkTodayImageRequest(account, student, aesHandler);
				try {
					final JSONObject responseObject = GlobalFunction.doHttpConnection(school.getIntranetURL()+SCHOOL_API_SUFFIX, announcementRequestEncrypted);
					GlobalFunction.showLog("i", "ClassHwImagePath_TEST", "responseObject"+responseObject);
					if (responseObject != null) {
						//read the response json
						JSONObject decryptedResponse = aesHandler.DecodeInfo(responseObject);
						GlobalFunction.showLog("i", "ClassHwImagePath_TEST", "announcementRequestEncrypted"+decryptedResponse);
						if(decryptedResponse!=null){
							String returnResult = decryptedResponse.getString("ReturnResult");
							if (returnResult.equals("Y")) {
								GlobalFunction.showLog("i", "ClassHwImagePath_TEST", "TOTAL RESULT IS:"+decryptedResponse.toString());
								JSONArray classHwImagePathsArray = decryptedResponse.getJSONObject("Result").getJSONArray("ClassHwImagePath");
								// The field is replaced with a new list for each reply, and the
								// nested task reads it when it runs.
								classHomeWorkImages = new ArrayList<ClassHomeWorkImage>();
								for (int i = 0; i < classHwImagePathsArray.length(); i++) {
									// Each element must have "url" and "date". If either is
									// missing in any element, a JSONException stops the loop and
									// nothing is stored.
									String classHwImagePath = (classHwImagePathsArray.getJSONObject(i)).getString("url");
									String classHwImageDate = (classHwImagePathsArray.getJSONObject(i)).getString("date");
									ClassHomeWorkImage classHomeWorkImage = new ClassHomeWorkImage(appStudentID, classHwImagePath, classHwImageDate);
									classHomeWorkImages.add(classHomeWorkImage);
								}
								if(!classHomeWorkImages.isEmpty()){
									// The database insert is handed to a second AsyncTask, so it
									// runs after this loop.
									new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected Boolean doInBackground(Void... params) {
											//ADD TO DB AGAIN
											myHomeworkSQLiteHandler.addclassHomeWorkImages(classHomeWorkImages, appStudentID);
											return null;
										}
									}.execute();
								}
							}
						}

					} else {
						GlobalFunction.showLog("i", "ClassHwImagePath_TEST", "responseObject_Null");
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

				return httpRequestSuccess;
			}

		}.execute();

	}
	
	/**
	 * Fallback payment refresh. It has the same storage rules as the merged ePayment section, but
	 * reads Balance and both arrays from Result, and only when ReturnResult is "Y".
	 */
	public void refreshEPaymentRecord(final PullToRefreshListView listView){
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				refreshRequestCount++;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				// The student's intranet user ID, not the app ID, goes into the request. The app
				// ID keys the stored rows.
				Student thisStudent = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
				int studentIntranetUserID = thisStudent.getUserID();
				String requesturl = school.getIntranetURL()+SCHOOL_API_SUFFIX;
				try {
					JSONObject ePaymentDataJsonRequest = jsonWriterHandler.wirteEPaymentDataJsonRequest(thisSessionID, studentIntranetUserID);
					JSONObject encodeEPaymentDataJson = aesHandler.EncodeInfo(ePaymentDataJsonRequest.toString());
					JSONObject encodeResponse = GlobalFunction.doHttpConnection(requesturl, encodeEPaymentDataJson);
					if (encodeResponse != null) {
						JSONObject response = aesHandler.DecodeInfo(encodeResponse);
						if(response!=null){
							String returnResult = new String();
							returnResult = response.getString("ReturnResult");
							if (returnResult.equals("Y")) {
								String balance = response.getJSONObject("Result").getString("Balance");
								// The balance is written before the arrays are parsed, so a reply
								// missing an array still updates the stored balance.
								mPreferences.edit().putString("EPaymentBalance"+appStudentID, balance).commit();
								JSONArray outstandingPaymentItems = response.getJSONObject("Result").getJSONArray("OutstandingPaymentItems"); 
								JSONArray transactionRecords = response.getJSONObject("Result").getJSONArray("TransactionRecords"); 
								ArrayList<OutstandingPayment> refreshedOutStandingPayments = jsonparser.parsePaymentItems(outstandingPaymentItems,appStudentID);
								ArrayList<TransactionRecord> refreshedTransactionRecords = jsonparser.parseTransactionRecords(transactionRecords, appStudentID);
								//fill local db
								myEPaymentSQLiteHandler.clearOutstandingPayment(appStudentID);
								// The tables are cleared first, and rows are added only when
								// something was parsed.
								if(refreshedOutStandingPayments.size()>0){
									myEPaymentSQLiteHandler.addOutstandingPayment(refreshedOutStandingPayments);
								}
								myEPaymentSQLiteHandler.clearTransactionRecord(appStudentID);
								if(refreshedTransactionRecords.size()>0){
									myEPaymentSQLiteHandler.addTransactionRecord(refreshedTransactionRecords);	
								}
							}
						}

					} else {
						GlobalFunction.showLog("i","refreshEPaymentRecord","responseObject_Null");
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


				return httpRequestSuccess;
			}

			@Override
			protected void onPostExecute (Boolean httpRequestSuccess){
				super.onPostExecute(httpRequestSuccess);
				GlobalFunction.showLog("i","refreshEPaymentRecord","done");
				refreshRequestCount--;
				refreshListViewFromDB(listView, false);
				if (!httpRequestSuccess) {

				}


			}
		}.execute();
	}


	/**
	 * Fallback ValriVo refresh. It replaces this student's stored items with the server list
	 * through a clear-then-add step, and the counter and rebuild rules match the other fallback
	 * tasks.
	 */
	private void refreshValriVoListFromServer(final PullToRefreshListView listView){

		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				refreshRequestCount++;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean httpRequestSuccess = true;
				JSONObject encodeValriVoRequest;

				// The parent row is looked up, but only the student's intranet user ID goes into
				// this request.
				Parent thisParent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
				int parentIntranetUserID = thisParent.getUserID();

				Student thisStudent = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
				int studentIntranetUserID = thisStudent.getUserID();
				String requesturl = school.getIntranetURL()+SCHOOL_API_SUFFIX;

				try {
					// The request carries the session ID, the student's intranet user ID and the
					// school.
					JSONObject valriVoListJsonRequest = jsonWriterHandler.writemedicalCaringJsonRequest(thisSessionID, studentIntranetUserID, school);
					encodeValriVoRequest = aesHandler.EncodeInfo(valriVoListJsonRequest.toString());


					JSONObject encodeResponse = GlobalFunction.doHttpConnection(requesturl, encodeValriVoRequest);
					if (encodeResponse != null) {
						ArrayList<ValriVo> valriVoALL = new ArrayList<ValriVo>();
						JSONObject response = aesHandler.DecodeInfo(encodeResponse);
						JSONArray valriVoArray = new JSONArray();
						if(response!=null){
							try {
								GlobalFunction.showLog("i","valriVoArray"," result"+ response.getJSONObject("Result"));
								valriVoArray = response.getJSONObject("Result").getJSONArray("ValriVo");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A missing Result.ValriVo leaves the array empty, so the clear still
							// runs and the stored items are removed.
							ArrayList<ValriVo> valriVoList = jsonparser.parseValriVoItems(appStudentID, valriVoArray);
							valriVoALL.addAll(valriVoList);

							//remove previous data in db
							myValriVoSQLiteHandler.clearCurrentValriVo(appStudentID);
							if(!valriVoALL.isEmpty())
								myValriVoSQLiteHandler.addMedicalCaringsWithSQLiteStatement(valriVoALL);
						}
					} else {
						GlobalFunction.showLog("i","refreshValriVoListFromServer","responseObject_Null");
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


				return httpRequestSuccess;
			}

			@Override
			protected void onPostExecute (Boolean httpRequestSuccess){
				super.onPostExecute(httpRequestSuccess);
				GlobalFunction.showLog("i","refreshValriVoListFromServer","done");
				refreshRequestCount--;
				refreshListViewFromDB(listView, false);
				if (!httpRequestSuccess) {

				}


			}
		}.execute();

	}


	//Number of running fallback requests; the list is only rebuilt when none is pending
	private int refreshRequestCount = 0;
	/**
	 * Rebuilds the visible list and the attendance text from the database. It returns without
	 * doing anything while any fallback task is counted as pending. Reads run in the background,
	 * and the views are updated in onPostExecute. With forInitialization true it also starts a
	 * server refresh after the first draw.
	 */
	private void refreshListViewFromDB(final PullToRefreshListView listView, final boolean forInitialization){
		GlobalFunction.showLog("i", "time 0",System.currentTimeMillis()+"" );
		// This check runs on the calling thread before the task starts. Each fallback task calls
		// this method again after decrementing, so the last one to finish performs the rebuild.
		if(refreshRequestCount==0){
			new AsyncTask<Void, Void, Void>(){

				// Per-module lists are filled in the background and merged only in onPostExecute,
				// so notificationList is changed only on the main thread.
				private ArrayList<AppNotification> pushNotificationListTemp = new ArrayList<AppNotification>();
				private ArrayList<ENotice> unSignedENoticeListTemp = new ArrayList<ENotice>();
				private ArrayList<Announcement> announcementListTemp = new ArrayList<Announcement>();
				private ArrayList<CommentMessages> commentMessageListTemp = new ArrayList<CommentMessages>();
				private ArrayList<EHomework> unReadEHomeworkListTemp = new ArrayList<EHomework>();
				private ArrayList<OutstandingPayment> outstandingPaymentListTemp = new ArrayList<OutstandingPayment>();
				private ArrayList<ValriVo> allValriVoListTemp = new ArrayList<ValriVo>();

				// Today's attendance row, or null, in which case the attendance text views keep
				// their current content.
				Attendance dailyAttendance;

				@Override
				protected void onPreExecute(){
					super.onPreExecute();
					GlobalFunction.showLog("i", "time 1",System.currentTimeMillis()+"" );
				}

				@Override
				protected Void doInBackground(Void... params) {
					//get dailyAttendance
					dailyAttendance = myAccountSQLiteHandler.getStudentAttendanceByStudentAppIDAndDate(appStudentID, new Date());

					// Unread push notifications are loaded only when the unread count is not zero.
					// That load also records pushNotificationsFirstTimestamp.
					if (mPushMessageSQLiteHandler
							.getPushNotificationWithUnreadCount(appStudentID) != 0) {
						pushNotificationListTemp
						.addAll(getTimeOrderAppNotificationList());
					}
					if (eNoticeAccessRight) {
						// The current time is passed to the eNotice query. This local variable
						// hides the static field of the same name.
						Timestamp currentTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
						unSignedENoticeListTemp
						.addAll(mENoticeSQLiteHandler
								.getNoticeListForHomeFragment(appStudentID, currentTimestamp));
					}
					// School announcements ("S") load whenever news access is on. Type "P" schools
					// also load class announcements ("C") and teacher comment messages.
					if (schoolNewsAccessRight == true) {
						announcementListTemp
						.addAll(mAnnouncementSQLiteHandler
								.getAnnouncementsFromDB(appStudentID, "S"));
						if (school.getSchoolType().equals(
								"P")) {
							announcementListTemp
							.addAll(mAnnouncementSQLiteHandler
									.getAnnouncementsFromDB(appStudentID, "C"));
							commentMessageListTemp
							.addAll(mAnnouncementSQLiteHandler
									.getCommentMessagesFromDB(appStudentID));
						}
					}

					if (eHomeworkAccessRight) {

						// For "P" schools the homework query gets a date string seven days before
						// today in yyyy-MM-dd form, while other school types pass null to get all
						// stored homework.
						if (school.getSchoolType().equals(
								"P")) {
							Date dateToday = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(dateToday);
							//get one week ago date
							calendar.add(Calendar.DAY_OF_YEAR, -7);
							unReadEHomeworkListTemp
							.addAll(myHomeworkSQLiteHandler
									.getAllHomeworkBeforeDueDay(
											appStudentID,
											sdf.format(calendar.getTime())));
						} else {
							// get all homework
							unReadEHomeworkListTemp
							.addAll(myHomeworkSQLiteHandler
									.getAllHomeworkBeforeDueDay(
											appStudentID, null));
						}
				}


					if (ePaymentAccessRight) {
						outstandingPaymentListTemp
						.addAll(myEPaymentSQLiteHandler
								.getAllOutstandingPayment(appStudentID));
					}
					
					if (valriVoAccessRight) {
							allValriVoListTemp
							.addAll(myValriVoSQLiteHandler
									.getAllValriVo(appStudentID));
					}

					return null;
				}

				@Override
				protected void onPostExecute (Void result){
					super.onPostExecute(result);


					//attendance part
					if (dailyAttendance != null) {
						// The stored status is "arrive,leave", as built in handleMergedResponse.
						// For example, "T,ELPM" gives arrive "T" and leave "ELPM".
						String attendanceStatus = dailyAttendance
								.getAttendanceStatus();
						//status is stored as "arrive,leave"
						String arriveStatus = new String();
						// Both default to empty strings, so a status without a comma leaves
						// leaveStatus empty and draws no leave label.
						String leaveStatus = new String();
						try {
							// A single value such as "A" splits into one element. Reading index 1
							// then throws IndexOutOfBoundsException, which is caught, and
							// arriveStatus keeps "A".
							String[] attendanceArray = attendanceStatus.split(",");
							arriveStatus = attendanceArray[0];
							leaveStatus = attendanceArray[1];
						} catch (PatternSyntaxException e) {
							e.printStackTrace();
						} catch (IndexOutOfBoundsException e){
							e.printStackTrace();
						}

						String attendanceArriveTime = dailyAttendance.getArriveTime();
						String attendanceLeaveTime = dailyAttendance.getLeaveTime();
						String arriveStatusString = null;
						String leaveStatusString = null;
						// Black is the default colour. It is replaced below only when a status
						// that has its own colour matches.
						int arriveStatusColor = applicationContext.getResources().getColor(R.color.black);
						int leaveStatusColor = applicationContext.getResources().getColor(R.color.black);

						GlobalFunction.showLog("i","HOMEREFRESH_DAILY", arriveStatus +" and "+leaveStatus);
						SpannableStringBuilder arriveSpannableStringBuilder = new SpannableStringBuilder(attendanceArriveTime);
						SpannableStringBuilder leaveSpannableStringBuilder = new SpannableStringBuilder(attendanceLeaveTime);
						
						String lineBreakString;
						// The compact style (2) keeps the label on the same line by using a space,
						// and the other styles put it on a new line.
						if (attendanceViewStyle == 2)
							lineBreakString = " ";
						else
							lineBreakString = "\n";						
						
						// The checks are separate ifs, but the codes are distinct, so at most one
						// arrive label is chosen. An unknown code leaves arriveStatusString null
						// and shows the time alone.
						if (arriveStatus.equals("P")){
							arriveStatusString = lineBreakString+"("+applicationContext.getString(R.string.onTime)+")";
							arriveStatusColor = applicationContext.getResources().getColor(R.color.black);
						}if (arriveStatus.equals("P_include_late")){
							arriveStatusString = lineBreakString+"("+applicationContext.getString(R.string.in)+")";
							arriveStatusColor = applicationContext.getResources().getColor(R.color.black);
						}if (arriveStatus.equals("A")){
							arriveStatusString = lineBreakString+"("+applicationContext.getString(R.string.absent)+")";
							arriveStatusColor = applicationContext.getResources().getColor(R.color.absent_color);
						}if (arriveStatus.equals("T")){
							arriveStatusString = lineBreakString+"("+applicationContext.getString(R.string.late)+")";
							arriveStatusColor = applicationContext.getResources().getColor(R.color.late_color_for_home);
						}if (arriveStatus.equals("O")){
							arriveStatusString = lineBreakString+"("+applicationContext.getString(R.string.outing)+")";
							arriveStatusColor = applicationContext.getResources().getColor(R.color.outing_color);
						}
						// Both early-leave codes share one label and colour. "NL" shows only the
						// time, and "NL_display_status" adds the "out" label in black.
						if (leaveStatus.equals("ELAM")){
							leaveStatusString = lineBreakString+"("+applicationContext.getString(R.string.early_leave)+")";
							leaveStatusColor = applicationContext.getResources().getColor(R.color.earlyleave_color);
						}if (leaveStatus.equals("ELPM")){
							leaveStatusString = lineBreakString+"("+applicationContext.getString(R.string.early_leave)+")";
							leaveStatusColor = applicationContext.getResources().getColor(R.color.earlyleave_color);
						}if (leaveStatus.equals("NL")){

						}if (leaveStatus.equals("NL_display_status")){ 
							leaveStatusString = lineBreakString+"("+applicationContext.getString(R.string.out)+")";
							leaveStatusColor = applicationContext.getResources().getColor(R.color.black);
						}
						if (arriveStatusString!=null){
							// The span starts at the end of the time text. For example, "08:05"
							// plus "\n(Late)" colours positions 5 to 12, and only the label is
							// coloured and sized at 14 dip.
							int start = arriveSpannableStringBuilder.length();
							arriveSpannableStringBuilder.append(arriveStatusString);
							int end = arriveSpannableStringBuilder.length();
							arriveSpannableStringBuilder.setSpan(new ForegroundColorSpan(arriveStatusColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							arriveSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (leaveStatusString!=null) {
							int start = leaveSpannableStringBuilder.length();
							leaveSpannableStringBuilder.append(leaveStatusString);
							int end = leaveSpannableStringBuilder.length();
							leaveSpannableStringBuilder.setSpan(new ForegroundColorSpan(leaveStatusColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							leaveSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
						}
						// The time text with its coloured label replaces whatever
						// getStudentAttendanceInfo wrote earlier.
						homeAttendanceView.tv_home_attend.setText(arriveSpannableStringBuilder);
						homeAttendanceView.tv_home_leave.setText(leaveSpannableStringBuilder);
						
					}

					// The list is cleared and refilled in place, so the adapter, which holds the
					// same object, sees the new contents. Each module is added only when its flag
					// is on.
					notificationList.clear();
					notificationList.addAll(pushNotificationListTemp);
					if (eNoticeAccessRight) {
					notificationList.addAll(unSignedENoticeListTemp);
					}
					if (schoolNewsAccessRight == true) {
					notificationList.addAll(announcementListTemp);
					notificationList.addAll(commentMessageListTemp);
					}
					if (eHomeworkAccessRight) {
					notificationList.addAll(unReadEHomeworkListTemp);
					}
					if (ePaymentAccessRight) {
					notificationList.addAll(outstandingPaymentListTemp);
					}
					if (valriVoAccessRight) {
					notificationList.addAll(allValriVoListTemp);
					}

					GlobalFunction.showLog("i","notificationList","notificationList"+notificationList);
					//sort all notifications by time, newest first
					if (notificationList.size()>1){
						// Sorting uses DateComparator, so the newest item comes first whatever
						// module order the lists were added in.
						Collections.sort(notificationList,new DateComparator());	    	
					}
					// The adapter must be notified after the list changes and before the footer
					// checks read the list's new state.
					notificationAdapter.notifyDataSetChanged();
					//show the "no item" footer only while the list is empty
					if(notificationList.isEmpty() && ((ListView)lv_notification.getRefreshableView()).getFooterViewsCount() == 1){
						((ListView)lv_notification.getRefreshableView()).addFooterView(noitem_footer_view, null, false);
						// Checking for exactly one or two footers keeps the empty-list footer from
						// being added twice or removed when it is absent.
						GlobalFunction.showLog("i","add footer view","here");

					}else if (!notificationList.isEmpty() && ((ListView)lv_notification.getRefreshableView()).getFooterViewsCount() == 2){
						((ListView)lv_notification.getRefreshableView()).removeFooterView(noitem_footer_view);
					}

					// After the first rebuild, later onCreateView calls load only from the
					// database and leave server refreshes to pulls and onResume.
					MainActivity.setrefreshedDataFromServerOnce(true);
					GlobalFunction.showLog("i", "time 2",System.currentTimeMillis()+"" );
					// On the initial load, the indicator is reset, shown as refreshing and a
					// server refresh is started. Otherwise the pull indicator is simply closed.
					if(forInitialization){
						listView.onRefreshComplete();
						listView.setRefreshing(true);
						refreshAction();
						GlobalFunction.showLog("i", "forInitialization", "true" );

					} else{
						listView.onRefreshComplete();
						GlobalFunction.showLog("i", "forInitialization", "false" );
					}
				}
			}.execute();

		}
	}


	/**
	 * Calls initView on the attendance view with the chosen style. For style 0, or when attendance
	 * access is off, it hides the container and moves the list directly below the class name with
	 * a 15 dp top margin.
	 */
	private void showAttendanceView(int attendanceViewStyle, boolean galmeVoAccessRight) {
		
		if (galmeVoAccessRight) {
			if (attendanceViewStyle == 1) {
				homeAttendanceView.initView(1);
			} else if (attendanceViewStyle == 2) {
				homeAttendanceView.initView(2);
			} else if (attendanceViewStyle == 0) {
				// Only the layout params object is changed here. It takes effect at the next
				// layout pass, which follows during fragment creation.
				homeAttendanceView.initView(0);
				attendanceContainerLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv_notification.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.tv_home_class_name);
				params.setMargins(0, GlobalFunction.convertDpToPx(15, applicationContext), 0, 0);
			}
		} else {
			homeAttendanceView.initView(0);
			attendanceContainerLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv_notification.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.tv_home_class_name);
			params.setMargins(0, GlobalFunction.convertDpToPx(15, applicationContext), 0, 0);
			
		}
		
		
	}

	/**
	 * Volley request for today's attendance, used only in the fallback path. On a "Y" reply it
	 * writes the arrival and leave times straight into the given views and stores nothing in the
	 * database. Errors are only logged.
	 */
	private void getStudentAttendanceInfo(int inputAppStudentID, int appAccountID, final TextView tv_home_attend, final TextView tv_home_leave) {
		final int appStudentID = inputAppStudentID; 
		Student thiStudent = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		int studentIntranetUserID = thiStudent.getUserID();
		try {
			// The intranet user ID comes from the database row, while the app student ID only
			// selects that row.
			final JSONObject getStudentAttendanceInfoJson = jsonWriterHandler.writeStudentAttendanceInfoJson(studentIntranetUserID, thisSessionID);
			final String studentAttendanceInfoString = getStudentAttendanceInfoJson.toString();
			GlobalFunction.showLog("i", "arrivalTime", studentAttendanceInfoString);
			final JSONObject encodedStudentAttendanceInfoJson = aesHandler.EncodeInfo(studentAttendanceInfoString);

			JsonObjectRequest studentAttendanceRequest = new JsonObjectRequest(Request.Method.POST,
					requesturl, encodedStudentAttendanceInfoJson,
					new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(final JSONObject studentAttendance) {
					JSONObject studentAttendanceResponse = new JSONObject();
					studentAttendanceResponse = aesHandler.DecodeInfo(studentAttendance);
					GlobalFunction.showLog("i", "arrivalTime", studentAttendanceResponse.toString());
					String returnResult = new String();
					String recordDate = new String();
					String attendanceStatus = new String();
					String arriveTime = new String();
					String leaveTime = new String();
					Attendance thisStudentAttentdance;
					try {
						returnResult = studentAttendanceResponse.getString("ReturnResult");
						// Volley delivers this callback on the main thread, so setting the
						// TextViews here is allowed.
						if (returnResult.equals("Y")) {
							JSONObject result = studentAttendanceResponse.getJSONObject("Result");
							recordDate = result.getString("RecordDate");
							attendanceStatus = result.getString("AttendanceStatus");
							arriveTime = result.getString("ArrivalTime");
							leaveTime = result.getString("LeaveTime");
							tv_home_attend.setText(arriveTime);
							tv_home_leave.setText(leaveTime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} }
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError aesResponse) {
					GlobalFunction.showLog("i","RSAREQUESTVolleyError", "accountInfoFailedCounter++");
				}
			});

			// Same retry policy as the merged request: a 20-second timeout and one retry.
			int socketTimeout = 20000;//after 20 sec timed out
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			studentAttendanceRequest.setRetryPolicy(policy);
            AudioPlayer.getInstance(applicationContext).getRequestQueue().add(studentAttendanceRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns this student's unread push notifications, sorted newest first with DateComparator.
	 */
	public ArrayList<AppNotification> getTimeOrderAppNotificationList(){


		ArrayList<AppNotification> newMessagesList = new ArrayList<AppNotification>();
		ArrayList<PushNotification> newPushNotifications = new ArrayList<PushNotification>();
		GlobalFunction.showLog("i", "HomeFragment","get the notifationList");

		newPushNotifications = (ArrayList<PushNotification>) mPushMessageSQLiteHandler.getUnreadPushNotification(appStudentID);
		// keep the timestamp of the first unread push notification
		if(newPushNotifications.size()!=0){
			// The timestamp is taken from index 0 before sorting, so it is the first row in the
			// handler's order, not necessarily the newest.
			pushNotificationsFirstTimestamp = newPushNotifications.get(0).getTimeStamp();
		}
		newMessagesList.addAll(newPushNotifications);

		Collections.sort(newMessagesList,new DateComparator());
		return newMessagesList;
	}




	/**
	 * Loads the school logo. The reply's Result.BadgePath is appended to the intranet URL and
	 * loaded into the view, with a transparent placeholder and error image. Errors are ignored, so
	 * the view stays blank.
	 */
	public void getschoolBadge(String requesturl, final NetworkImageView schoolLogoView, JSONObject schoolBadgeExistRequest,
			final String inputSchoolIntranetURL) {
		final String shoolIntranetURL = inputSchoolIntranetURL;
		final Context applicationContext = getActivity().getApplicationContext();
		// The request body is sent as given, without AES, and the reply is read directly without
		// decryption.
		JsonObjectRequest schoolBannerRequest = new JsonObjectRequest(Request.Method.POST, requesturl,
				schoolBadgeExistRequest, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject schoolBannerResponse) {

				try {
					String BadgePath = (String) schoolBannerResponse
							.getJSONObject("Result").getString("BadgePath");
					// Every occurrence of two consecutive single quotes is removed from the joined
					// URL before it is loaded.
					String schoolBadgePath = (shoolIntranetURL + BadgePath)
							.replace("''", "");
					schoolLogoView.setDefaultImageResId(R.drawable.transparent10x10);
					schoolLogoView.setImageUrl(schoolBadgePath,
							AudioPlayer.getInstance(applicationContext).getImageLoader());
					schoolLogoView.setErrorImageResId(R.drawable.transparent10x10);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError errorResponse) {

			}
		});

		// Image lookups get a longer 60-second timeout, with one retry.
		int socketTimeout = 60000;// 60 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		schoolBannerRequest.setRetryPolicy(policy);
		AudioPlayer.getInstance(applicationContext).getRequestQueue().add(schoolBannerRequest);

	}

	/**
	 * Same flow as getschoolBadge, but it reads Result.BannerPath, shows white while loading and a
	 * template background if the image fails to load.
	 */
	public void getschoolBanner(String requesturl, final NetworkImageView schoolBannerView, JSONObject schoolBannerExistRequest, final String inputSchoolIntranetURL) {
		final String shoolIntranetURL = inputSchoolIntranetURL;
		final Context applicationContext = getActivity().getApplicationContext();
		JsonObjectRequest schoolBannerRequest = new JsonObjectRequest(Request.Method.POST,
				requesturl, schoolBannerExistRequest,
				new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject schoolBannerResponse) {
				try {
					String BadgePath = (String)schoolBannerResponse.getJSONObject("Result").getString("BannerPath");
					String schoolBadgePath = (shoolIntranetURL + BadgePath).replace("''", "");
					schoolBannerView.setDefaultImageResId(R.color.white);
					schoolBannerView.setImageUrl(schoolBadgePath, AudioPlayer.getInstance(applicationContext).getImageLoader());
					schoolBannerView.setErrorImageResId(R.drawable.template_banner_background);
				} catch (JSONException e) {
					e.printStackTrace();
				} }
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError errorResponse) {

			}
		});

		int socketTimeout = 60000;//60 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		schoolBannerRequest.setRetryPolicy(policy);
		AudioPlayer.getInstance(applicationContext).getRequestQueue().add(schoolBannerRequest);
	}

	/**
	 * Orders notifications newest first. For example, if an1 is later than an2 it returns -1, so
	 * an1 sorts before an2, and equal timestamps return 0.
	 */
	class DateComparator implements Comparator<AppNotification> {
		public int compare(AppNotification an1, AppNotification an2){
			Timestamp d1 = an1.getTimeStamp();
			Timestamp d2 = an2.getTimeStamp();
			return d1.after(d2) ? -1 : (d1.before(d2) ? 1 : 0);
		}
	}
	/**
	 * Adapter over the shared notification list. Each row shows an icon and a time string chosen
	 * by notification type, plus the item's title.
	 */
	private class NotificationAdapter extends BaseAdapter{
		ArrayList<AppNotification> notificationList;
		public NotificationAdapter(ArrayList<AppNotification> notificationList){
			this.notificationList = notificationList;
		}
		@Override
		public boolean isEnabled(int position)
		{
			// A null item is reported as disabled, so it cannot be clicked.
			return getItem(position) == null ? false : super.isEnabled(position);
		}

		@Override
		public int getCount() {
			return notificationList.size();
		}
		@Override
		public Object getItem(int position) {
			return notificationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			appNotificationViewHolder viewHolder;
			// The shared thisNotification field is updated for each row drawn.
			thisNotification = (AppNotification) getItem(position);
			// Rows are recycled: a new view and holder are created only when convertView is null,
			// and otherwise the holder stored in the tag is reused.
			if (convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_notification_item, parent, false);
				viewHolder = new appNotificationViewHolder();
				viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_home_notification_icon);
				viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_home_notification_title);
				viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_home_notification_time);

				convertView.setTag(viewHolder);
			} else{
				viewHolder = (appNotificationViewHolder)convertView.getTag();
			}
			// The type picks the icon and how the time is formatted. Type 5 is cast to
			// CommentMessages so the poster's display name can follow the time, and other types,
			// including unknown ones, show only the time or nothing.
			switch(thisNotification.getNotificationType()){      
			case 0:{       
				viewHolder.iv_icon.setImageResource(R.drawable.icon_pushmessage);
				viewHolder.tv_time.setText(GlobalFunction.formatDate
						(thisNotification.getTimeStamp(),
								getActivity(),true,true));

				break;
			}
			case 1:{
				viewHolder.iv_icon.setImageResource(R.drawable.icon_annoucement);
				viewHolder.tv_time.setText(GlobalFunction.formatDate(thisNotification.getTimeStamp(), getActivity(),false,true));
				break;
			}
			case 2:{
				viewHolder.iv_icon.setImageResource(R.drawable.icon_enotice);
				viewHolder.tv_time.setText(GlobalFunction.formatDate(thisNotification.getTimeStamp(), getActivity(),false,true));
				break;
			}
			case 3:{
				viewHolder.iv_icon.setImageResource(R.drawable.icon_homework);
				viewHolder.tv_time.setText(GlobalFunction.formatDate(thisNotification.getTimeStamp(), getActivity(),false,true));
				break;
			}
			case 4:{
				viewHolder.iv_icon.setImageResource(R.drawable.icon_epayment);
				viewHolder.tv_time.setText(GlobalFunction.formatDate(thisNotification.getTimeStamp(), getActivity(),false,true));
				break;
			}
			case 5:{
				viewHolder.iv_icon.setImageResource(R.drawable.icon_annoucement);
				viewHolder.tv_time.setText(GlobalFunction.formatDate
						(thisNotification.getTimeStamp(), getActivity(), false, true)+"  "+
						((CommentMessages)thisNotification).getPostUserDisplayName());
				break;
			}
			case 7:{
				viewHolder.iv_icon.setImageResource(R.drawable.icon_medical_caring);
				viewHolder.tv_time.setText(GlobalFunction.formatDate(thisNotification.getTimeStamp(), getActivity(),false,true));
				break;
			}				

			default:break;
			}
			// The title is set after the switch, so every row shows it whatever its type.
			viewHolder.tv_title.setText(thisNotification.getNotificationTitle());
			return convertView;
		}

		/**
		 * Holds the three child views of a row so recycled rows skip findViewById.
		 */
		private class appNotificationViewHolder{
			ImageView iv_icon;
			TextView tv_time;
			TextView tv_title;
		}
	}
}
