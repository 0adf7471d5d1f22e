/*
 * Shows the photos of one album as a grid inside MainActivity and opens a full-screen viewer for
 * the tapped photo. onCreate reads the account and school through MainActivity and the album from
 * the fragment arguments. It then loads that album's photos from the local database into the
 * adapter that onCreateView attaches to the grid. The account, student, photo type and category
 * live in static fields, so the static onBackPressed, which the caller invokes with its own
 * FragmentManager and School, can rebuild the album list from the values of the most recently
 * created instance.
 */
package com.ralravik.eclass.digitalchannels;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.DigitalChannelSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.School;

import java.util.ArrayList;

public class DigitalChannelPhotoConnection extends Fragment{
	
	private MyApplication applicationContext;
	private int albumID;
	private FragmentManager fragmentManager;
	private View fragmentView;
	private ArrayList<DigitalChannelPhoto> digitalChannelPhotoList;
	private PhotoItemAdapter photoItemAdapter;
	private DigitalChannelSQLiteHandler digitalChannelSQLiteHandler;
	private AccountSQLiteHandler myAccountSQLiteHandler;
    /**
     * Static, so every instance shares these four values and a later onCreate overwrites what an
     * earlier one stored; onBackPressed reads them without any instance.
     */
    private static int appAccountID;
    private static int appStudentID;
    private static String photoCollectionType;
    private static String categoryID;
    private AccountInfo accountInfo;
    private School school;
    private GridView gv_digital_channel_photo;
	
	/**
	 * Requires a MainActivity host and arguments holding at least AlbumID and PhotoType, because
	 * getArguments() is read without a null check.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		applicationContext = (MyApplication)this.getActivity().getApplicationContext();
		applicationContext.setFragmentTag("digital_channel_photo_connetion");
		myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		digitalChannelSQLiteHandler = new DigitalChannelSQLiteHandler(applicationContext);
		
		fragmentManager = getActivity().getSupportFragmentManager();
		appAccountID = ((MainActivity)getActivity()).getAppAccountID();
		appStudentID = ((MainActivity)getActivity()).getAppStudentID();
		accountInfo = myAccountSQLiteHandler.getAccountInfo(appAccountID);
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(accountInfo.getSchoolCode());
		Bundle bundle = getArguments();
		albumID = bundle.getInt("AlbumID");
		// When the arguments carry no categoryID, the static field keeps whatever an earlier
		// instance stored, and onBackPressed passes that value on.
		if(bundle.containsKey("categoryID")){
			categoryID = bundle.getString("categoryID");
		}
		photoCollectionType = bundle.getString("PhotoType");
		GlobalFunction.showLog("i", "DigitalchannelPhotoConnection", "onCreate photoCollectionType is" + photoCollectionType);
		// The query always asks for the "AlbumPhoto" type for the current student and album,
		// whatever PhotoType holds; PhotoType only steers onBackPressed.
		digitalChannelPhotoList = digitalChannelSQLiteHandler.getPhotoOfStuent(appStudentID, albumID, "AlbumPhoto");
		photoItemAdapter = new PhotoItemAdapter(digitalChannelPhotoList, applicationContext, school);
        GlobalFunction.showLog("i", "DigitalChannelPhotoConnection", "DigitalChannelPhotoConnection albumID is" + albumID + " and photosize is:" + digitalChannelPhotoList.size());
        
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		fragmentView = inflater.inflate(R.layout.digital_channel_photo_list,container,false);
		gv_digital_channel_photo = (GridView)fragmentView.findViewById(R.id.gv_digital_channel_photo);
        gv_digital_channel_photo.setAdapter(photoItemAdapter);
        // The viewer activity receives the album, student and account IDs plus the tapped grid
        // index as extra_image, not the list itself.
        gv_digital_channel_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getActivity(), DigitalChannelPhotoViewPager.class);
                Bundle bundle = new Bundle();
                bundle.putInt("AlbumID",albumID);
                bundle.putInt("AppStudentID",appStudentID);
                bundle.putInt("AppAccountID",appAccountID);
                i.putExtras(bundle);
                i.putExtra("extra_image",position);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.animator.bottom_to_top_in, R.animator.bottom_to_top_out);
            }
        });
        
    	return fragmentView;
	}
	
    /**
     * Only an "AlbumPhoto" collection leads anywhere: the main container is replaced by a new
     * album fragment. For a school whose type is "K" that fragment gets no arguments; for any
     * other type it gets the static student and account IDs and, when set, categoryID. Any other
     * photo type makes this call only log.
     */
    public static void onBackPressed(FragmentManager fragmentManager, School school){
    	GlobalFunction.showLog("i", "DigitalchannelPhotoConnection", "onBackPressed photoCollectionType is" + photoCollectionType);
    	if(photoCollectionType.equals("AlbumPhoto")){
    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    		DigitalChannelAlbumFragment digitalChannelAlbumFragment = new DigitalChannelAlbumFragment();
    		
    		if(!school.getSchoolType().equals("K")) {
	    		Bundle bundle = new Bundle();
	    		if(categoryID != null){
	    			bundle.putString("categoryID", categoryID);
	    		}
	    		bundle.putInt("appAccountID", appAccountID);
	    		bundle.putInt("appStudentID", appStudentID);
	    		digitalChannelAlbumFragment.setArguments(bundle);
    		}
    		fragmentTransaction.replace(R.id.fl_main_container, digitalChannelAlbumFragment);
    		fragmentTransaction.commit();
    	}
    }
}
