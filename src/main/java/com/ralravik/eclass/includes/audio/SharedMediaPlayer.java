/*
 * Shares one MediaPlayer across the process through a lazily created singleton, so playing one
 * clip replaces whatever was loaded before it. mCurrentPath remembers the loaded file: play skips
 * preparing again when the same path is requested, and stop, which also runs on completion, resets
 * the player and clears the path.
 */
package com.ralravik.eclass.includes.audio;

import android.media.MediaPlayer;

import com.ralravik.eclass.includes.GlobalFunction;

import java.io.IOException;

public class SharedMediaPlayer {
	private static SharedMediaPlayer instance = null;
	
	private MediaPlayer mMediaPlayer;
	private String mCurrentPath;
	
	public static SharedMediaPlayer getInstance() {
		if (instance == null)
			instance = new SharedMediaPlayer();
		
		return instance;
	}
	
	private SharedMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				GlobalFunction.showLog("i", "play audio file", "onCompletion");
				
				SharedMediaPlayer.this.stop();
			}
		});
	}
	
	public void playAudioFilePath(String path, int progress) throws IOException {
		// The path is cleared before preparing, so if setDataSource or prepare throws, the next
		// call loads the file again instead of treating it as loaded.
		if (!isUsingAudioPath(path)){
			mMediaPlayer.reset();
			mCurrentPath = null;
			mMediaPlayer.setDataSource(path);
	        mMediaPlayer.prepare();
	        
	        mCurrentPath = path;
		}
		
        // progress is in milliseconds; resuming a paused clip seeks there and starts without
        // preparing again.
        mMediaPlayer.seekTo(progress);
        mMediaPlayer.start();
	}
	
	public void pause() {
		mMediaPlayer.pause();
	}
	
	public void stop() {
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		
		mCurrentPath = null;
	}
	
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}
	
	public boolean isUsingAudioPath(String path) {
		return path.equals(mCurrentPath);
	}
	
	/** Records the path the player was prepared with by a caller that prepares it itself. */
	public void setCurrentPath(String path) {
		mCurrentPath = path;
	}
	
	public MediaPlayer getPlayer() {
		return mMediaPlayer;
	}
	
}
