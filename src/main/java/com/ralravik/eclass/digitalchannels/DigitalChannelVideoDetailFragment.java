/*
 * Plays one video from a photo list in a VideoView with a title, a favourite count and a comment
 * count over it. Each touch toggles between playing and paused. Values arrive either through the
 * constructor that newInstance calls, or, for a recreated fragment, from the arguments newInstance
 * also stored, with the School looked up again by its code. Pausing records the playback position
 * in stopPosition and starting seeks back to it; onPause pauses playback too. Touching the comment
 * count either opens the comment page in DigitalChannelWebviewFragment and finishes the host
 * activity, or, when the album is not readable, shows a one-button notice.
 */
package com.ralravik.eclass.digitalchannels;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.School;

import java.util.ArrayList;

/**
 * Plays one video from a shared photo list. The no-argument constructor leaves every field unset;
 * a fragment that the system recreates with it gets its values back from the arguments that
 * newInstance sets, and the list from its pager, in onCreateView.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class DigitalChannelVideoDetailFragment extends Fragment{
	
	private VideoView vv_digital_channel_video_item;
	private ImageView iv_digital_channel_video_play_mark;
	private View fragmentView;
	private MyApplication applicationContext;
	private ArrayList<DigitalChannelPhoto> digitalChannelPhotoList;
	private School school;
	private int appAccountID;
    private int appStudentID;
    private DigitalChannelPhoto curDigitalChannelPhoto;
    // Playback position in milliseconds that startVideo resumes from; set by pauseVideo and
    // setStopPosition, and put back to 0 whenever the video finishes preparing.
    private int stopPosition = 0;
    // Index of this fragment's item in digitalChannelPhotoList, also passed on as PagePosition.
    private int position;
    private TextView tv_digital_channel_video_item_title;
	private TextView tv_digital_channel_video_item_fav;
	private TextView tv_digital_channel_video_item_comment;
	// Values 0, 1 and 2 map to the RecPhoto, AlbumPhoto and FavPhoto types in the comment URL; any
	// other value leaves the type as an empty string.
	private int targetGroupType;
	// When false, touching the comment count shows a notice instead of opening the comment page.
	public boolean isAlbumReadable;
	private String photoCommentUrl;
    
	public DigitalChannelVideoDetailFragment(){ }
	
    public DigitalChannelVideoDetailFragment(MyApplication applicationContext, ArrayList<DigitalChannelPhoto> digitalChannelPhotoList, int postion, School school, int appStudentID, int appAccountID, int targetGroupType, boolean isAlbumReadable, String photoCommentUrl){
    	this.applicationContext = applicationContext;
		this.digitalChannelPhotoList = digitalChannelPhotoList;
		this.position = postion;
		this.school = school;
		this.appAccountID = appAccountID;
		this.appStudentID = appStudentID;
		this.targetGroupType = targetGroupType;
		this.isAlbumReadable = isAlbumReadable;
		this.photoCommentUrl = photoCommentUrl;
	}
    
    // The list and the application context cannot go into a Bundle, so the arguments hold only the
    // plain values and the school code, and a recreated fragment rebuilds the rest in
    // onCreateView. school must be non-null here because its code is read.
    static DigitalChannelVideoDetailFragment newInstance(int postion, School school, MyApplication applicationContext, ArrayList<DigitalChannelPhoto> digitalChannelPhotoList, int appStudentID, int appAccountID, int targetGroupType, boolean isAlbumReadable, String photoCommentUrl) {
		DigitalChannelVideoDetailFragment f = new DigitalChannelVideoDetailFragment(applicationContext, digitalChannelPhotoList, postion, school, appStudentID, appAccountID, targetGroupType, isAlbumReadable, photoCommentUrl);
		Bundle args = new Bundle();
		args.putInt("PagePosition", postion);
		args.putString("SchoolCode", school.getSchoolCode());
		args.putInt("AppStudentID", appStudentID);
		args.putInt("AppAccountID", appAccountID);
		args.putInt("PhotoGroupType", targetGroupType);
		args.putBoolean("IsAlbumReadable", isAlbumReadable);
		args.putString("PhotoCommentUrl", photoCommentUrl);
		f.setArguments(args);
        return f;
    }
    
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		fragmentView = inflater.inflate(R.layout.digital_channel_video_play_view,container,false);
		
		vv_digital_channel_video_item = (VideoView)fragmentView.findViewById(R.id.vv_digital_channel_video_item);
		iv_digital_channel_video_play_mark = (ImageView)fragmentView.findViewById(R.id.iv_digital_channel_video_play_mark);
		tv_digital_channel_video_item_title = (TextView)fragmentView.findViewById(R.id.tv_digital_channel_video_item_title);
		tv_digital_channel_video_item_fav = (TextView)fragmentView.findViewById(R.id.tv_digital_channel_video_item_fav);
		tv_digital_channel_video_item_comment = (TextView)fragmentView.findViewById(R.id.tv_digital_channel_video_item_comment);
		tv_digital_channel_video_item_comment.setOnTouchListener(
				new View.OnTouchListener(){
					
					@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event){
						if(isAlbumReadable){
							String photoGroupType = "";
							switch(targetGroupType){
								case 0:
									photoGroupType = "RecPhoto";
									break;
								case 1: 
									photoGroupType = "AlbumPhoto";
									break;	
								case 2:
									photoGroupType = "FavPhoto";
									break;
							}
							
							// Parameters are appended with & directly onto photoCommentUrl; for
							// targetGroupType 2 the tail ends in &photoType=FavPhoto.
							// curDigitalChannelPhoto is the item set in onCreateView or by
							// updatePhotoCounter.
							String url = photoCommentUrl + "&photoID=" + curDigitalChannelPhoto.getPhotoID() + "&parLang=" + GlobalFunction.getLanguage() + "&photoType=" + photoGroupType;
							Bundle bundle = new Bundle();
							bundle.putInt("PagePosition",position);
							bundle.putInt("AlbumID", curDigitalChannelPhoto.getAlbumID());
				    		bundle.putInt("AppStudentID", appStudentID);
				    		bundle.putInt("AppAccountID", appAccountID);
				    		bundle.putInt("PhotoGroupType", targetGroupType);
				    		bundle.putString("URL", url);
							Intent i = new Intent(getActivity(), DigitalChannelWebviewFragment.class);
							i.putExtras(bundle);
				            startActivity(i);
				            getActivity().overridePendingTransition(R.animator.bottom_to_top_in, R.animator.bottom_to_top_out);
				            
				    		// The host activity closes here; the web page's back handling starts
				    		// DigitalChannelPhotoViewPager again with the same page position.
				    		getActivity().finish();
						}
						else{
							// The notice has a single button that only dismisses it.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setPositiveButton(getString(R.string.photo_download_confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
			        	        }
							});
															
							builder.setMessage(getActivity().getString(R.string.photo_disable_for_user));
							
							AlertDialog dialog = builder.create();
					        dialog.show();
						}
						// Returning false leaves the touch unconsumed, so the label's own touch
						// handling still runs.
						return false;
					}
		});
		
		// A fragment that the system recreated after a rotation or a process restore has only its
		// arguments; the list is the one its pager has read again.
		if(digitalChannelPhotoList == null){
			Bundle args = getArguments();
			digitalChannelPhotoList = DigitalChannelPhotoViewPager.digitalChannelPhotoList;
			position = args.getInt("PagePosition");
			school = new AccountSQLiteHandler(getActivity()).getSchoolBySchoolCode(args.getString("SchoolCode"));
			appStudentID = args.getInt("AppStudentID");
			appAccountID = args.getInt("AppAccountID");
			targetGroupType = args.getInt("PhotoGroupType");
			isAlbumReadable = args.getBoolean("IsAlbumReadable");
			photoCommentUrl = args.getString("PhotoCommentUrl");
		}
		// position must be a valid index into the list, or get throws IndexOutOfBoundsException.
		curDigitalChannelPhoto = digitalChannelPhotoList.get(position);
		updatePhotoCounter(curDigitalChannelPhoto);
		// The stream address is the school's intranet URL with the item's original file path
		// appended unchanged.
		String curLink = school.getIntranetURL() + curDigitalChannelPhoto.getOriginalFilePath();

		vv_digital_channel_video_item.setVideoPath(curLink);
		vv_digital_channel_video_item.setMediaController(new MediaController(getActivity()));
		vv_digital_channel_video_item.requestFocus();
		// Once preparation completes, playback begins from the start unless a later pauseVideo or
		// setStopPosition changes stopPosition.
		vv_digital_channel_video_item.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        public void onPrepared(MediaPlayer mp) {
		        	stopPosition = 0;
		        }
		    });
		
		vv_digital_channel_video_item.setOnTouchListener(new View.OnTouchListener(){
			// Playing pauses and any other state starts; returning false lets the VideoView still
			// handle the touch, such as showing its MediaController.
			public boolean onTouch(View v, MotionEvent event){
				if(vv_digital_channel_video_item.isPlaying()){
					pauseVideo();
				}else{
					startVideo();
				}
				return false;
			}
		});
		return fragmentView;
	}
	
	// Pausing here records the current position before the fragment leaves the screen.
	public void onPause(){
		super.onPause();
		pauseVideo();
		GlobalFunction.showLog("i", "startVideo", "onPause");
	}
	
	public void onResume(){
		super.onResume();
		GlobalFunction.showLog("i", "startVideo", "onResume");
	}
	
	// The play mark and the three labels are shown even when nothing is playing, but the position
	// is recorded only while playback runs, so a second pause keeps the earlier value. Example:
	// pausing at 12,000 ms stores 12000, and the next startVideo seeks there.
	private void pauseVideo(){
		iv_digital_channel_video_play_mark.setVisibility(View.VISIBLE);
		tv_digital_channel_video_item_title.setVisibility(View.VISIBLE);
		tv_digital_channel_video_item_fav.setVisibility(View.VISIBLE);
		tv_digital_channel_video_item_comment.setVisibility(View.VISIBLE);
		if (vv_digital_channel_video_item != null) {
	        if (vv_digital_channel_video_item.isPlaying()) {
	        	vv_digital_channel_video_item.pause();
	        	stopPosition = vv_digital_channel_video_item.getCurrentPosition();
            }
	    }
	}
	
	// Hides the overlay and resumes from stopPosition; if playback is already running, nothing is
	// sought or restarted.
	private void startVideo(){
		iv_digital_channel_video_play_mark.setVisibility(View.GONE);
		tv_digital_channel_video_item_title.setVisibility(View.GONE);
		tv_digital_channel_video_item_fav.setVisibility(View.GONE);
		tv_digital_channel_video_item_comment.setVisibility(View.GONE);
		if (vv_digital_channel_video_item != null) {
	        if (!vv_digital_channel_video_item.isPlaying()) {
	        	GlobalFunction.showLog("i", "startVideo", "stopPosition is" + stopPosition);
	        	vv_digital_channel_video_item.seekTo(stopPosition);
	        	vv_digital_channel_video_item.start();
            }
	    }
	}
	
	// Returns null before onCreateView has run.
	public VideoView getVideoView(){
		return vv_digital_channel_video_item;
	}
	
	// Sets where the next startVideo begins, in milliseconds; a later completed preparation resets
	// it to 0.
	public void setStopPosition(int position){
		this.stopPosition = position;
	}
	
	// Can run before the views exist, and then it only stores the item; once the views exist it
	// needs an attached activity for the strings. In English a count above 1 adds "s": 1 gives "1"
	// plus the title, 3 gives "3" plus the title plus "s", and 0 stays singular.
	public void updatePhotoCounter(DigitalChannelPhoto digitalChannelPhoto){
		curDigitalChannelPhoto = digitalChannelPhoto;
		if(tv_digital_channel_video_item_title != null){
			tv_digital_channel_video_item_title.setText(curDigitalChannelPhoto.getTitle());
		}
		if(tv_digital_channel_video_item_fav != null){
			String tempPhotoFavoriteCounterTitle = curDigitalChannelPhoto.getFavoriteTotal() + getActivity().getString(R.string.photo_favorite_counter_title);
			if(GlobalFunction.getLanguage().equals("en") && curDigitalChannelPhoto.getFavoriteTotal() > 1){
				tempPhotoFavoriteCounterTitle += "s"; 
			}
			tv_digital_channel_video_item_fav.setText(tempPhotoFavoriteCounterTitle);
		}
		if(tv_digital_channel_video_item_comment != null){
			String tempPhotoCommentCounterTitle = curDigitalChannelPhoto.getCommentTotal() + getActivity().getString(R.string.photo_comment_counter_title);
			if(GlobalFunction.getLanguage().equals("en") && curDigitalChannelPhoto.getCommentTotal() > 1){
				tempPhotoCommentCounterTitle += "s"; 
			}
			tv_digital_channel_video_item_comment.setText(tempPhotoCommentCounterTitle);
		}
	}
}
