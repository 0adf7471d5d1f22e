/*
 * Wraps VideoView so that each call to start or pause also notifies an optional listener once the
 * base view has handled it.
 */
package com.ralravik.eclass.includes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class PlayStateBroadcastingVideoView extends VideoView{

	public PlayStateBroadcastingVideoView(Context context) {
		super(context);
	}
	public PlayStateBroadcastingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PlayStateBroadcastingVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	/**
	 * Stays null until setPlayPauseListener is called; while null, start and pause behave as in
	 * VideoView.
	 */
	private PlayPauseListener playPauseListener;

	@Override
	public void pause() {
		// The base pause runs first, so the listener sees the view already paused.
		super.pause();
		if(playPauseListener!=null)
		{
			playPauseListener.onPause();
		}
	}
	
	@Override
	public void start() {
		super.start();
		if(playPauseListener!=null)
		{
			playPauseListener.onStart();
		}
	}
	

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setPlayPauseListener(PlayPauseListener playPauseListener) {
		this.playPauseListener = playPauseListener;
	}

	
    /**
     * Callbacks fire only from calls to this view's start and pause methods.
     */
    public interface PlayPauseListener{
    	
    	public void onStart();
    	public void onPause();
    	
    }
	
}
