/*
 * Shows one digital channel photo as a page inside the DigitalChannelPhotoViewPager activity.
 * newInstance fills the fields and also copies the page index and context into the arguments
 * bundle. onCreate reads the index back, onCreateView inflates the page and wires its taps, and
 * onActivityCreated picks the photo from the shared list, writes the counters and starts loading
 * the original image. A tap on the photo toggles the caption overlay and the pager's info icon,
 * while touching the comment counter either opens the comment page in another activity and
 * finishes this one, or shows a dialog when the album is not readable.
 */
package com.ralravik.eclass.digitalchannels;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import app.audio.AudioPlayer;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.includes.view.TouchImageView;

import java.util.ArrayList;

/**
 * Lint is silenced because the fragment has a constructor with arguments. newInstance also puts the
 * page index, school code, ids, readability and comment URL into the arguments bundle, so a
 * fragment that the system recreates with the no-argument constructor gets them back, and the
 * photo list from its pager, in onActivityCreated.
 */
@SuppressLint("ValidFragment") 
public class ImageDetailFragment extends Fragment {
	/**
	 * Key of the page index in the arguments bundle; onCreate reads it back into mImageNum.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
    /**
     * Index of this page's photo in digitalChannelPhotoList, or -1 when the fragment has no
     * arguments.
     */
    private int mImageNum;
    private TouchImageView iv_digital_channel_photo_pager_item;
    private School school;
    private MyApplication applicationContext;
    /**
     * Passed on to the comment page; targetGroupType also picks the photoType value of the comment
     * URL.
     */
    private int appStudentID, appAccountID, targetGroupType;
    /**
     * Shared with the pager: newInstance is given the pager's list, and a recreated fragment reads
     * the pager's static list.
     */
    private ArrayList<DigitalChannelPhoto> digitalChannelPhotoList;
    /**
     * Host activity, looked up on the first tap on the photo and kept for later taps.
     */
    private DigitalChannelPhotoViewPager digitalChannelPhotoViewPager;
    private TextView tv_digital_channel_photo_pager_title, tv_digital_channel_photo_pager_fav, tv_digital_channel_photo_pager_comment;
    private ImageView iv_digital_channel_photo_title_transBG;
    /**
     * Set in onActivityCreated and again by updatePhotoCounter; the comment handler reads its
     * photo id and album id.
     */
    private DigitalChannelPhoto currentDigitalChannelPhoto;
    /**
     * Base of the comment page address; the touch handler appends its query parameters with &.
     */
    private String photoCommentUrl;
    /**
     * When false, touching the comment counter shows a dialog instead of opening the comment page.
     */
    public boolean isAlbumReadable;
    
    /**
     * Builds the page for one photo. imageNum is the index into myDigitalChannelPhotos.
     */
    static ImageDetailFragment newInstance(int imageNum, School curSchool,MyApplication applicationContext, ArrayList<DigitalChannelPhoto> myDigitalChannelPhotos, int appStudentID, int appAccountID, int targetGroupType, boolean isAlbumReadable, String photoCommentUrl) {
        // The constructor fills the fields directly, so a page built here does not need the
        // bundle; the bundle only serves an instance the system recreates.
        final ImageDetailFragment f = new ImageDetailFragment(curSchool,applicationContext,myDigitalChannelPhotos,appStudentID,appAccountID,targetGroupType,isAlbumReadable,photoCommentUrl);
        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, imageNum);
        args.putString("SchoolCode", curSchool.getSchoolCode());
        args.putInt("AppStudentID", appStudentID);
        args.putInt("AppAccountID", appAccountID);
        args.putInt("PhotoGroupType", targetGroupType);
        args.putBoolean("IsAlbumReadable", isAlbumReadable);
        args.putString("PhotoCommentUrl", photoCommentUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * Used when the system recreates the fragment; the fields stay unset until onActivityCreated
     * restores them from the arguments.
     */
    public ImageDetailFragment() {}
    public ImageDetailFragment(School curSchool, MyApplication applicationContext, ArrayList<DigitalChannelPhoto> myDigitalChannelPhotos, int appStudentID, int appAccountID, int targetGroupType, boolean isAlbumReadable, String photoCommentUrl){
    	super();
    	this.school = curSchool;
    	this.applicationContext = applicationContext;
    	this.digitalChannelPhotoList = myDigitalChannelPhotos;
    	this.appAccountID = appAccountID;
    	this.appStudentID = appStudentID;
    	this.targetGroupType = targetGroupType;
    	this.isAlbumReadable = isAlbumReadable;
    	this.photoCommentUrl = photoCommentUrl;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// attachToRoot is false because the fragment manager attaches the returned view itself.
    	View v = inflater.inflate(R.layout.digital_channel_photo_pager_item, container, false);
        iv_digital_channel_photo_pager_item = (TouchImageView) v.findViewById(R.id.iv_digital_channel_photo_pager_item);
        tv_digital_channel_photo_pager_title = (TextView) v.findViewById(R.id.tv_digital_channel_photo_pager_title);
        tv_digital_channel_photo_pager_fav = (TextView) v.findViewById(R.id.tv_digital_channel_photo_pager_fav);
        tv_digital_channel_photo_pager_comment = (TextView) v.findViewById(R.id.tv_digital_channel_photo_pager_comment);
        iv_digital_channel_photo_title_transBG = (ImageView) v.findViewById(R.id.iv_digital_channel_photo_title_transBG);
        iv_digital_channel_photo_pager_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The activity is cast to the pager, so this fragment only works when hosted by
				// DigitalChannelPhotoViewPager.
				if(digitalChannelPhotoViewPager==null){
    				digitalChannelPhotoViewPager = (DigitalChannelPhotoViewPager)getActivity();
    			}
				// The title's visibility stands for the whole overlay: if it shows, every part is
				// hidden, otherwise every part is shown, and the pager's more-info icon follows.
				// For type K schools the title starts GONE, so the first tap takes the show
				// branch.
				if(tv_digital_channel_photo_pager_title.getVisibility() == View.VISIBLE){
					GlobalFunction.showLog("i","ImageDetailFragment", "onTouch hide");
					tv_digital_channel_photo_pager_title.setVisibility(View.INVISIBLE);
					iv_digital_channel_photo_title_transBG.setVisibility(View.INVISIBLE);
					// Favourite and comment counters are toggled only when the school type is not
					// K; for K the comment field holds the title and stays shown.
					if(!school.getSchoolType().equals("K")){
						tv_digital_channel_photo_pager_fav.setVisibility(View.INVISIBLE);
						tv_digital_channel_photo_pager_comment.setVisibility(View.INVISIBLE);
					}
    				digitalChannelPhotoViewPager.hideAndShowDigitalPhotoMoreInfoIcon(false);
				}else{
					GlobalFunction.showLog("i","ImageDetailFragment", "onTouch show");
					tv_digital_channel_photo_pager_title.setVisibility(View.VISIBLE);
					iv_digital_channel_photo_title_transBG.setVisibility(View.VISIBLE);
					if(!school.getSchoolType().equals("K")){
						tv_digital_channel_photo_pager_fav.setVisibility(View.VISIBLE);
						tv_digital_channel_photo_pager_comment.setVisibility(View.VISIBLE);
					}
    				digitalChannelPhotoViewPager.hideAndShowDigitalPhotoMoreInfoIcon(true);
				}
			}
        });
        // Acts on the raw touch event rather than a click, and returns false so the event is not
        // consumed.
        tv_digital_channel_photo_pager_comment.setOnTouchListener(new View.OnTouchListener(){
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
            	if(isAlbumReadable){
                	String photoGroupType = "";
        			// Maps the group type to the photoType value: 0 gives RecPhoto, 1 AlbumPhoto,
        			// 2 FavPhoto; any other value leaves it empty.
        			switch(targetGroupType){
        				case 0 // received photo
        					: photoGroupType = "RecPhoto";
        					break;
        				case 1 // photo in album
        					: photoGroupType = "AlbumPhoto";
        					break;
        				case 2 // favourite photo
        					: photoGroupType = "FavPhoto";
        					break;
        			}
            		// For group type 1, photo id 12 and language en, the URL ends with
            		// &photoID=12&parLang=en&photoType=AlbumPhoto.
            		String url =  photoCommentUrl+"&photoID="+ currentDigitalChannelPhoto.getPhotoID()+"&parLang="+ GlobalFunction.getLanguage()+"&photoType="+photoGroupType;
	            	Bundle bundle = new Bundle();
	            	// The page position, album and ids travel with the URL in the extras of the
	            	// next activity.
	            	bundle.putInt("PagePosition", mImageNum);
	            	bundle.putInt("AlbumID", currentDigitalChannelPhoto.getAlbumID());
	            	bundle.putInt("AppStudentID", appStudentID);
	            	bundle.putInt("AppAccountID", appAccountID);
	            	bundle.putInt("PhotoGroupType", targetGroupType);
	            	bundle.putString("URL", url);
	            	Intent i = new Intent (getActivity(),DigitalChannelWebviewFragment.class);
	            	i.putExtras(bundle);
	            	startActivity(i);
	            	// Called right after startActivity so the slide-up animation applies to this
	            	// transition.
	            	getActivity().overridePendingTransition(R.animator.bottom_to_top_in, R.animator.bottom_to_top_out);
	            	// The pager activity is finished after the comment page starts, so it does not
	            	// stay on the back stack.
	            	getActivity().finish();
                }else{
                	// Read-only albums get a dialog with a single confirm button that only
                	// dismisses it.
                	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(getString(R.string.photo_download_confirm),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setMessage(getActivity().getString(R.string.photo_disable_for_user));
					AlertDialog dialog=builder.create();
					if(dialog==null){
						GlobalFunction.showLog("i","AlertDialog", "dialog is null");
					}
					dialog.show();
                }
                return false;
            }
        }); 
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment that the system recreated after a rotation or a process restore has only its
        // arguments; the photo list is the one its pager has read again.
        if(digitalChannelPhotoList == null){
            Bundle args = getArguments();
            // The application context is taken from the activity, and the school is read from the
            // account database by the school code saved in newInstance.
            applicationContext = (MyApplication) getActivity().getApplicationContext();
            digitalChannelPhotoList = DigitalChannelPhotoViewPager.digitalChannelPhotoList;
            school = new AccountSQLiteHandler(applicationContext).getSchoolBySchoolCode(args.getString("SchoolCode"));
            appStudentID = args.getInt("AppStudentID");
            appAccountID = args.getInt("AppAccountID");
            targetGroupType = args.getInt("PhotoGroupType");
            isAlbumReadable = args.getBoolean("IsAlbumReadable");
            photoCommentUrl = args.getString("PhotoCommentUrl");
        }
        // mImageNum must be a valid index into the list; the photo's title and counters are then
        // written into the views.
        currentDigitalChannelPhoto = digitalChannelPhotoList.get(mImageNum);
        updatePhotoCounter(currentDigitalChannelPhoto);
        // displayWidth holds the default display's height; type K images take all of it, others
        // 100 pixels less, so a 1920-pixel display gives 1920 or 1820.
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        if(school.getSchoolType().equals("K")){
        	iv_digital_channel_photo_pager_item.getLayoutParams().height = displayWidth;
        	tv_digital_channel_photo_pager_title.setVisibility(View.GONE);
        	tv_digital_channel_photo_pager_fav.setVisibility(View.GONE);
        	// Replaces the comment counter text written by updatePhotoCounter with the photo
        	// title.
        	tv_digital_channel_photo_pager_comment.setText(currentDigitalChannelPhoto.getTitle());
        }
        else{
        	iv_digital_channel_photo_pager_item.getLayoutParams().height = displayWidth-100;
        	updatePhotoCounter(currentDigitalChannelPhoto);
        }
        GlobalFunction.showLog("i","PhotoItemAdapter","tempTitle is :"+currentDigitalChannelPhoto.getTitle());

        // A load starts only for a non-empty file path; the address is the school's intranet URL
        // plus the original-file path, fetched with the shared image loader while the loading icon
        // shows.
        if (currentDigitalChannelPhoto.getFilePath() != null && !currentDigitalChannelPhoto.getFilePath().equals("")) {
			iv_digital_channel_photo_pager_item.setDefaultImageResId(R.drawable.icon_photo_album_loading);
			// load the original photo into the image view
			iv_digital_channel_photo_pager_item.setImageUrl(school.getIntranetURL()+currentDigitalChannelPhoto.getOriginalFilePath(),
					AudioPlayer.getInstance(applicationContext).getImageLoader());
	    }
    }
    /**
     * Sets the current photo and rewrites the title, favourite and comment texts; each view is
     * null-checked so the call works before onCreateView, but the counters need the fragment to be
     * attached because they read resources through getActivity.
     */
    public void updatePhotoCounter(DigitalChannelPhoto digitalChannelPhoto){
    	currentDigitalChannelPhoto = digitalChannelPhoto;
    	if(tv_digital_channel_photo_pager_title!=null){
    		tv_digital_channel_photo_pager_title.setText(currentDigitalChannelPhoto.getTitle());
    	}
    	if(tv_digital_channel_photo_pager_fav!=null){
    		String tempPhotoFavoriteCounterTitle = currentDigitalChannelPhoto.getFavoriteTotal() + getActivity().getString(R.string.photo_favorite_counter_title);
    		// English counters gain a plural s only above one: a total of 1 keeps the resource
    		// text as is, while 3 gives 3, the resource text, then s.
    		if(GlobalFunction.getLanguage().equals("en")&&currentDigitalChannelPhoto.getFavoriteTotal()>1){
    			tempPhotoFavoriteCounterTitle = tempPhotoFavoriteCounterTitle + "s";
    		}
    		tv_digital_channel_photo_pager_fav.setText(tempPhotoFavoriteCounterTitle);
    	}
    	if(tv_digital_channel_photo_pager_comment!=null){
    		String tempPhotoCommentCounterTitle = currentDigitalChannelPhoto.getCommentTotal() + getActivity().getString(R.string.photo_comment_counter_title);
    		if(GlobalFunction.getLanguage().equals("en")&&currentDigitalChannelPhoto.getCommentTotal()>1){
    			tempPhotoCommentCounterTitle = tempPhotoCommentCounterTitle + "s";
    		}
    		tv_digital_channel_photo_pager_comment.setText(tempPhotoCommentCounterTitle);
    	}
    }
}
