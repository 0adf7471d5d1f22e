package com.ralravik.eclass.digitalchannels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import app.audio.AudioPlayer;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.School;

import java.util.ArrayList;

/**
 * Grid or list adapter that shows one photo thumbnail per row, with a play mark on videos.
 */
public class PhotoItemAdapter extends BaseAdapter{

	private ArrayList<DigitalChannelPhoto> digitalChannelPhotoList;
	private School school;
	private MyApplication applicationContext;
	
	// Takes the photo list, the application context and the school
		public PhotoItemAdapter(ArrayList<DigitalChannelPhoto> digitalChannelPhotoList, 
				MyApplication applicationContext,
				School school){
			this.digitalChannelPhotoList = digitalChannelPhotoList;
			this.applicationContext = applicationContext;
			this.school = school;
		}
		
	// The number of items in the list
	@Override
	public int getCount() {
		return digitalChannelPhotoList.size();
	}
	// The item at a specified position
	@Override
	public DigitalChannelPhoto getItem(int position) {
		return digitalChannelPhotoList.get(position);
	}
	// The position's id
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}
	// The view for each item in the list
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Use an auxiliary class to boost performance
		PhotoColletionItemViewHolder photoColletionItemViewHolder;
		
		// If the row view can be reused, reuse it
		if (convertView == null){
			// attachToRoot is false because the AdapterView adds the row itself. Attaching here
			// would make it throw.
			convertView = LayoutInflater.from(applicationContext).inflate(R.layout.digital_channel_photo_item, parent, false);
			photoColletionItemViewHolder = new PhotoColletionItemViewHolder();
			photoColletionItemViewHolder.iv_digital_channel_photo_item = (NetworkImageView)convertView.findViewById(R.id.iv_digital_channel_photo_item);
			photoColletionItemViewHolder.iv_digital_channel_video_play_mark = (ImageView) convertView.findViewById(R.id.iv_digital_channel_video_play_mark);
			convertView.setTag(photoColletionItemViewHolder);
		}
		else
			photoColletionItemViewHolder = (PhotoColletionItemViewHolder)convertView.getTag();

		// Set the values of each row in the corresponding view fields
		DigitalChannelPhoto currentDigitalChannelPhoto = getItem(position);
		// A row with no file path gets no image request.
		if (currentDigitalChannelPhoto.getFilePath() != null && !currentDigitalChannelPhoto.getFilePath().equals("")) {
			photoColletionItemViewHolder.iv_digital_channel_photo_item
	                .setImageUrl(school.getIntranetURL()+currentDigitalChannelPhoto.getFilePath(),
	                		AudioPlayer.getInstance(applicationContext).getImageLoader());
	    } else {
			photoColletionItemViewHolder.iv_digital_channel_photo_item
	                .setImageUrl(null, AudioPlayer.getInstance(applicationContext).getImageLoader());
	    }
		GlobalFunction.showLog("i","PhotoItemAdapter", "type is:"+currentDigitalChannelPhoto.getType());
		// INVISIBLE rather than GONE keeps the mark's space in the layout. The mark must be reset
		// on every call because rows are reused.
		if(currentDigitalChannelPhoto.getType().equals("Video")){
			GlobalFunction.showLog("i","PhotoItemAdapter", "set VISIBLE");
			photoColletionItemViewHolder.iv_digital_channel_video_play_mark.setVisibility(View.VISIBLE);
		}else{
			photoColletionItemViewHolder.iv_digital_channel_video_play_mark.setVisibility(View.INVISIBLE);
		}

		// Return the row view
		return convertView;
	}
	
	// Auxiliary class that avoids having to always use "findViewById"
		private class PhotoColletionItemViewHolder {
			// One photo row has a thumbnail and a video play mark
			NetworkImageView iv_digital_channel_photo_item;
			ImageView iv_digital_channel_video_play_mark;
		}

}
