/*
 * Shows a student's digital channel photo albums in a pull-to-refresh list, reading them first
 * from the local SQLite cache. For schools of type "K", it can also fetch album and photo lists
 * from the school's intranet API with Volley, save them to SQLite on a background task, and reload
 * the list from the database. onCreate gets the account, student, parent and school, then loads
 * the cached albums. onCreateView builds the list, and tapping an album opens
 * DigitalChannelPhotoConnection for that album ID. digitalChannelAlbumList is the same ArrayList
 * the adapter holds, so it is always changed in place and followed by notifyDataSetChanged. A
 * response with error code "5" starts a silent re-login.
 */
package com.ralravik.eclass.digitalchannels;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.DigitalChannelSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.RSAHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import app.audio.AudioPlayer;
import com.ralravik.eclass.login.ReLoginConnectionHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.DigitalChannelAlbum;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalChannelAlbumFragment extends Fragment{
	/**
	 * Appended to the school's intranet URL to form the endpoint for both the photo list request
	 * and the silent re-login.
	 */
	private final String SCHOOLAPISUFFIX = "eclassappapi/index.php";
	private AccountInfo accountInfo;
	private Parent parent;
	private Student student;
	private School school;
	private AlbumItemAdapter albumItemAdapter;
	/**
	 * albumList and photoList are set in the Volley callback on the main thread, then read by
	 * doInBackground, which runs after they are assigned.
	 */
	private JSONArray albumList;
	private JSONArray photoList;
	private Jsonparser jsonparser;
	private FragmentManager fragmentManager;
	private MyApplication applicationContext;
	private DigitalChannelSQLiteHandler digitalChannelSQLiteHandler;
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private JsonWriterHandler jsonWriterHandler;
	private View empty_header_view;
	private View fragmentView;
	/**
	 * The adapter keeps this same instance, so refreshes clear and refill it rather than replacing
	 * it; a new list assigned here would not reach the adapter.
	 */
	private ArrayList<DigitalChannelAlbum> digitalChannelAlbumList;
	private PullToRefreshListView lv_digital_channel_album_list;
	private int appAccountID;
	private int appStudentID;
	/**
	 * Stays null unless the caller passes it; it is handed unchanged to getAlbumOfStuent and
	 * forwarded to the photo screen only when set.
	 */
	private String categoryID;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	applicationContext = (MyApplication) getActivity().getApplicationContext();
    	myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
    	digitalChannelSQLiteHandler = new DigitalChannelSQLiteHandler(applicationContext);
    	jsonparser = new Jsonparser();
    	
    	jsonWriterHandler = new JsonWriterHandler();
    	fragmentManager = getActivity().getSupportFragmentManager();
    	
		Bundle bundle = this.getArguments();
		
		// Without a categoryID argument, the account and student IDs come from the host activity,
		// which must then be a MainActivity or the cast fails.
		if(bundle != null && bundle.containsKey("categoryID")){
			//the categoryID, appAccountID and appStudentID are passed in by the caller
			categoryID = bundle.getString("categoryID");
			appAccountID = bundle.getInt("appAccountID");
			appStudentID = bundle.getInt("appStudentID");
			
		}else{
			appAccountID = ((MainActivity) this.getActivity()).getAppAccountID();
			appStudentID = ((MainActivity) this.getActivity()).getAppStudentID();
		}
		
		accountInfo = myAccountSQLiteHandler.getAccountInfo(appAccountID);
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		parent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		// The school is found by the account's school code, and its type decides the fragment tag,
		// the extra list header, pull-to-refresh and the network fetch.
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(accountInfo.getSchoolCode());
		if(school.getSchoolType().equals("K")){
			applicationContext.setFragmentTag("digital_channel_photo_album_kis");
		}else{
			applicationContext.setFragmentTag("digital_channel_photo_album");
		}
		digitalChannelAlbumList = digitalChannelSQLiteHandler.getAlbumOfStuent(appStudentID, categoryID, -1/*showlimit*/);
		
		// Only type "K" schools with nothing cached fetch from the server here; other schools show
		// only what SQLite already holds.
		if(school.getSchoolType().equals("K") && digitalChannelAlbumList.size() == 0){
			getGetDigitalChannelPhotoList();
		}
	};
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.digital_channel_album_list, container, false);
		
		lv_digital_channel_album_list = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_digital_channel_album_list);
		if(school.getSchoolType().equals("K")){
			View list_empty_header = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
			// This header is added only for type "K", so album rows sit one position lower in that
			// case, which onItemClick accounts for.
			lv_digital_channel_album_list.getRefreshableView().addHeaderView(list_empty_header, null, false);
		}
		
		// Built for every school but only attached as a footer when the album list is empty.
		empty_header_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
		TextView tv_empty_notification_main_text = (TextView) empty_header_view.findViewById(R.id.tv_empty_notification_main_text);
		tv_empty_notification_main_text.setText(getString(R.string.category_empty));
		
		// The adapter gets the field's list instance, so later in-place changes to
		// digitalChannelAlbumList show up after notifyDataSetChanged.
		albumItemAdapter = new AlbumItemAdapter(digitalChannelAlbumList);
		lv_digital_channel_album_list.setAdapter(albumItemAdapter);
		
		lv_digital_channel_album_list.setPullLabel(getString(R.string.pull_to_refresh));
		lv_digital_channel_album_list.setRefreshingLabel(getString(R.string.refreshing));
		lv_digital_channel_album_list.setReleaseLabel(getString(R.string.release_to_refresh));

		// refresh the list pull from ui and pull down/up
		if(school.getSchoolType().equals("K")){
			// Only type "K" schools get a refresh listener; a pull stamps the last-updated label
			// and then re-requests the lists.
			lv_digital_channel_album_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				// called when the list is pulled to refresh
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshLoadingSet(refreshView);
					getGetDigitalChannelPhotoList();
				}
			});
		}
		
		lv_digital_channel_album_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				GlobalFunction.showLog("i", "onItemClick", "position is:"+ position);
				DigitalChannelAlbum digitalChannelAlbum;
				if(school.getSchoolType().equals("K")){
					// Positions count the ListView's header rows. Type "K" has two ahead of the
					// albums, the refresh list's own header plus the empty header, so position 2
					// maps to index 0; other schools have one, so position 1 maps to index 0.
					digitalChannelAlbum = digitalChannelAlbumList.get(position-1-1);
				}else{
					digitalChannelAlbum = digitalChannelAlbumList.get(position-1);
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("AlbumID", digitalChannelAlbum.getAlbumID());
				
				if(categoryID != null)	bundle.putString("categoryID",categoryID);
				// The photo screen receives the album ID, the optional category and the photo type
				// "AlbumPhoto".
				bundle.putString("PhotoType","AlbumPhoto");
				GlobalFunction.showLog("i", "onItemClick", "AlbumID"+ digitalChannelAlbum.getAlbumID() +" album title:"+ digitalChannelAlbum.getTitle());
				DigitalChannelPhotoConnection digitalChannelPhotoConnection = new DigitalChannelPhotoConnection();
				digitalChannelPhotoConnection.setArguments(bundle);
				
				/*This part is related to the fragment UI, the feature just like replace or add a fragment to the current respective*/
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// The photo screen replaces the main container and no back-stack entry is added,
				// so returning depends on the screens' own back handling.
				fragmentTransaction.replace(R.id.fl_main_container, digitalChannelPhotoConnection);
				fragmentTransaction.commit();
			}
		});
		

		// One footer means only the list's existing footer is present, so the empty-message view
		// is added. A count of two means that view is already attached, and it is removed once
		// albums exist.
		if(digitalChannelAlbumList.isEmpty() && lv_digital_channel_album_list.getRefreshableView().getFooterViewsCount() == 1){
			lv_digital_channel_album_list.getRefreshableView().addFooterView(empty_header_view, null, false);
			GlobalFunction.showLog("i", "add footer view", "here");
		}else if(!digitalChannelAlbumList.isEmpty() && lv_digital_channel_album_list.getRefreshableView().getFooterViewsCount() == 2){
			lv_digital_channel_album_list.getRefreshableView().removeFooterView(empty_header_view);
		}

		// Clears any refreshing state left over, before type "K" schools switch the list back into
		// the refreshing display.
		lv_digital_channel_album_list.onRefreshComplete();
		// setRefreshing(true)
		if(school.getSchoolType().equals("K")) lv_digital_channel_album_list.setRefreshing(true);
	
	
		return fragmentView;
    }
	
	//change the pull to refresh label display setting
	public void refreshLoadingSet(PullToRefreshBase<ListView> refreshView){
		//PullToRefreshListView lastUpdated setting
		Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
		// Formats the current time with the app's date helper for the "last updated" text of the
		// pull-to-refresh header.
		String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
	}

	public void getGetDigitalChannelPhotoList(){
		// The request goes to the same API path used for re-login, under the school's own intranet
		// URL.
		final String url = school.getIntranetURL()+SCHOOLAPISUFFIX;
		// The body carries the student's and parent's user IDs, the stored session ID for this
		// account and the school type.
		JSONObject getDigitalChannelPhotoListRequestJSON = jsonWriterHandler.buildGetDigitalChannelPhotoListRequest(student.getUserID(), parent.getUserID(),MyApplication.getSessionId(appAccountID,getActivity().getApplicationContext()), school.getSchoolType());
		GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList", "request is:"+ getDigitalChannelPhotoListRequestJSON);
		JsonObjectRequest digitalChannelPhotoListRequest = new JsonObjectRequest(Method.POST,url,getDigitalChannelPhotoListRequestJSON, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(final JSONObject response)
			{
				GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList","response is:"+ response);
				try{
					//"Result" holds the album and photo lists, or an error
					final JSONObject result =  response.getJSONObject("Result");

					// A result without "AlbumList" is handled as an error: the spinner is stopped
					// first so the list does not stay stuck refreshing, then the session is
					// checked.
					if(!result.has("AlbumList")){
						lv_digital_channel_album_list.onRefreshComplete();
						//check current sessionID is valid or not, if not reconnect the server to login silently
						getValidSessionID(result);
					}else{
						albumList = result.getJSONArray("AlbumList");
						GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList", "albumList is:"+ albumList);
						// A missing "PhotoList" throws JSONException, which the catch below
						// handles by ending the refresh without saving anything.
						photoList = result.getJSONArray("PhotoList");
						GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList", "PhotoList is:"+ photoList);
						// Parsing and SQLite inserts run off the main thread; onPostExecute runs
						// on the main thread, where the adapter and list views may be touched.
						new AsyncTask<String, String, String>() {

							// handle the retrieved data and then insert them into SQLite
							@Override
							protected String doInBackground(String... params)
							{
								ArrayList<DigitalChannelAlbum> digitalChannelAlbums = new ArrayList<DigitalChannelAlbum>();
								ArrayList<DigitalChannelPhoto> digitalChannelPhotos = new ArrayList<DigitalChannelPhoto>();

								digitalChannelAlbums = jsonparser.parseDigitalChannelAlbum(appStudentID,albumList);
								digitalChannelPhotos = jsonparser.parseDigitalChannelPhoto(appStudentID,photoList);
								digitalChannelSQLiteHandler.addDigitalChannelAlbumsWithSQLiteStatement(digitalChannelAlbums,appStudentID);
								digitalChannelSQLiteHandler.addDigitalChannelPhotosWithSQLiteStatement(digitalChannelPhotos,appStudentID);
								return null;
							}

							// after data are inserted to DB, reload the album list from SQLite
							@Override
							protected void onPostExecute(String result)
							{
								super.onPostExecute(result);
								
								// The list is emptied and then refilled from SQLite, so the screen
								// shows the stored albums filtered by category rather than the raw
								// response.
								digitalChannelAlbumList.clear();
								albumItemAdapter.notifyDataSetChanged();
							
								digitalChannelAlbumList.addAll(digitalChannelSQLiteHandler.getAlbumOfStuent(appStudentID, categoryID, -1/*showlimit*/));
								albumItemAdapter.notifyDataSetChanged();
								lv_digital_channel_album_list.onRefreshComplete();
								

								// Only removes the empty-message footer once albums exist; if the
								// list stays empty, the footer is not added here.
								if(digitalChannelAlbumList.size() != 0 && ((ListView) lv_digital_channel_album_list.getRefreshableView()).getFooterViewsCount() == 2){
									((ListView) lv_digital_channel_album_list.getRefreshableView()).removeFooterView(empty_header_view);
								}
								GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList","refresh complete and data change end");
							}
						}.execute();
					}
				}catch (JSONException e){
					e.printStackTrace();
					lv_digital_channel_album_list.onRefreshComplete();
					GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList", "JSONException");
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
				GlobalFunction.showLog("i", "getGetDigitalChannelPhotoList","server error response, error is"+error);
				// On a network or server error the spinner is stopped and the cached list stays as
				// it was.
				lv_digital_channel_album_list.onRefreshComplete();
			}});
		
		// Sets a 60000 ms socket timeout, with Volley's default retry count and backoff
		// multiplier.
		int timeout = 60000;
		RetryPolicy retryPolicy = new DefaultRetryPolicy(timeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		digitalChannelPhotoListRequest.setRetryPolicy(retryPolicy);
		// The request is queued on the shared request queue obtained from the AudioPlayer
		// singleton.
		AudioPlayer.getInstance(applicationContext).getRequestQueue().add(digitalChannelPhotoListRequest);
		
	  }

  /**
   * Renders one row per album from the shared list; the count and item lookups ignore the header
   * and footer rows the ListView adds.
   */
  private class AlbumItemAdapter extends BaseAdapter {
		private ArrayList<DigitalChannelAlbum> digitalChannelAlbumList;
		private AlbumItemAdapter(ArrayList<DigitalChannelAlbum> digitalChannelAlbumList){
			this.digitalChannelAlbumList = digitalChannelAlbumList;
		}
		

		@Override
		public int getCount(){
			return digitalChannelAlbumList.size();
		}

		@Override
		public Object getItem(int position){
			return digitalChannelAlbumList.get(position);
		}

		@Override
		public long getItemId(int position)	{
			// The row position doubles as the item ID, since albums carry no separate stable ID
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)	{
			// A new row view is inflated on each call, and the holder only groups the views looked
			// up for this row.
			AlbumItemViewHolder albumItemViewHolder = new AlbumItemViewHolder();
			View view = (View) LayoutInflater.from(getActivity()).inflate(R.layout.digital_channel_album_item, parent, false);
			albumItemViewHolder.iv_digital_channel_album_cover_photo= (NetworkImageView) view.findViewById(R.id.iv_digital_channel_album_cover_photo);
			albumItemViewHolder.tv_digital_channel_album_title= (TextView)view.findViewById(R.id.tv_digital_channel_album_title);
			albumItemViewHolder.tv_digital_channel_album_photo_counter= (TextView)view.findViewById(R.id.tv_digital_channel_album_photo_counter);
			albumItemViewHolder.tv_digital_channel_album_date= (TextView)view.findViewById(R.id.tv_digital_channel_album_date);
			
			DigitalChannelAlbum currentDigitalChannelAlbum = digitalChannelAlbumList.get(position);
			
			/*setting the album cover photo*/
			if(currentDigitalChannelAlbum.getCoverPhotoPath() != null && !currentDigitalChannelAlbum.getCoverPhotoPath().equals("") ){
				GlobalFunction.showLog("i", "DigitalChannelNetworkImageView", "Album:"+currentDigitalChannelAlbum.getCoverPhotoPath());
				albumItemViewHolder.iv_digital_channel_album_cover_photo.setImageUrl(school.getIntranetURL()+currentDigitalChannelAlbum.getCoverPhotoPath(), AudioPlayer.getInstance(applicationContext).getImageLoader());
			}
			albumItemViewHolder.iv_digital_channel_album_cover_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			/*setting the album title*/
			String tempTitle = currentDigitalChannelAlbum.getTitle();
			String curTitle;
			// A null or empty title falls back to the localized "unnamed album" text.
			if(tempTitle !=null && !tempTitle.equals(""))	curTitle = tempTitle;
			else	curTitle = getResources().getString(R.string.unnamed_album_text);
			
			albumItemViewHolder.tv_digital_channel_album_title.setText(curTitle);
			/*setting the photo counter*/
			albumItemViewHolder.tv_digital_channel_album_photo_counter.setText(currentDigitalChannelAlbum.getNumOfPhoto() +" "+getString(R.string.photos));
			
			
			/*setting the photo album created date*/
			String tempDate = currentDigitalChannelAlbum.getDateInput();
			// Parsing and re-formatting with the same pattern keeps the leading year-month-day and
			// drops any trailing text such as a time. On ParseException the date view keeps its
			// layout text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				albumItemViewHolder.tv_digital_channel_album_date.setText(sdf.format(sdf.parse(tempDate)));
			}catch (ParseException e) {
				e.printStackTrace();
			}
			

			GlobalFunction.showLog("i", "getGetDigitalChannelPhotoListAdapter","position is:"+ position +" and set id is :"+ currentDigitalChannelAlbum.getAlbumID());

			return view;
	    }
		
	}
	/**
	 * Holds the four views of one album row; it is filled in getView and not stored on the view.
	 */
	private class AlbumItemViewHolder {
		NetworkImageView iv_digital_channel_album_cover_photo;
		TextView tv_digital_channel_album_title;
		TextView tv_digital_channel_album_photo_counter;
		TextView tv_digital_channel_album_date;
	}
	
	// go back to the digital channel page
	public static void onBackPressed(FragmentManager fragmentManager) {
  	// Returns to the digital channel screen by replacing the main container with a new
  	// DigitalChannelFragment whose "CURRENT" argument is 1, using the close transition.
  	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
  	fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
  	Bundle bundle = new Bundle();
		bundle.putInt("CURRENT", 1);
		DigitalChannelFragment digitalChannelFragment = new DigitalChannelFragment();
		digitalChannelFragment.setArguments(bundle);
  	fragmentTransaction.replace(R.id.fl_main_container, digitalChannelFragment);
  	fragmentTransaction.commit();
  }

	public void getValidSessionID(JSONObject result) throws JSONException{
		// Only error code "5" starts the silent re-login; any other error, or a result without
		// "Error", does nothing further.
		if(result.has("Error") && result.getJSONObject("Error") != null && result.getJSONObject("Error").getString("ErrorCode").equals("5")){
			//re-login to the server silently
			final ReLoginConnectionHandler autoAccount = new ReLoginConnectionHandler(getActivity(), applicationContext);
			final JSONObject rsaJSONRequest = new JSONObject();
			final RSAHandler rsaHandler = new RSAHandler();
			GlobalFunction.showLog("i", "MYNULLPOINTERDETECTER", "getActivity:"+ getActivity()+" accountInfo:"+ accountInfo+" parent:"+ parent);
			// The authorization code is built from the parent's user ID and the account's school
			// code, and it goes to the login request at the same API URL.
			String authCode = MyApplication.getAuthorizationCode(applicationContext, parent.getUserID(), accountInfo.getSchoolCode());
			final String loginurl = school.getIntranetURL()+SCHOOLAPISUFFIX;
			autoAccount.Login(accountInfo, loginurl, rsaJSONRequest, rsaHandler, authCode );
			// Both callbacks only log the outcome; the album list is not requested again after a
			// successful login.
			autoAccount.setLoginProgressListener(new ReLoginConnectionHandler.LoginProgressListener() {				
				@Override
				public void onLoginSuccess(int appAccountID, int accountStatus) {
					GlobalFunction.showLog("i", "IsInvalidSessionID", "onLoginSuccess");
				}
				
				@Override
				public void onLoginFail(int appAccountID, int accountStatus) {
					GlobalFunction.showLog("i", "IsInvalidSessionID", "onLoginFail");
				}
			});
		}
	}

}
