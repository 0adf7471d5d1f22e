/*
 * Records microphone audio to timestamped .m4a files in an app folder on external storage, and
 * offers static helpers for those files: Base64 conversion, duration lookup through a temporary
 * MediaPlayer, and mm:ss formatting. Each instance owns one MediaRecorder, and startRecording and
 * stopRecording must alternate; the isRecording flag rejects a second start, and both failure
 * paths reset the recorder so it can be reused.
 */
package com.ralravik.eclass.includes.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.ralravik.eclass.includes.GlobalFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AudioRecordHelper {
	private MediaRecorder mRecorder;
	private boolean isRecording;
	
	/**
	 * Adds an empty .nomedia file, the Android convention that keeps the media scanner from
	 * listing these recordings in other apps.
	 */
	public static File createEClassAudioDir() {
		String audioDirPath = Environment.getExternalStorageDirectory().getPath() + "/eClassTeacherApp/eClassTeacherAudio/";
		File eClassAudioDir = new File(audioDirPath);
		
		if (!eClassAudioDir.exists())
			eClassAudioDir.mkdirs();
		
		File noMediaFile = new File(audioDirPath + ".nomedia");
		
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return eClassAudioDir;
	}
	
	/**
	 * Reads the whole file into an array sized by its length; a failure to open or read it yields
	 * an empty string.
	 */
	public static String fileToString(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			int size = (int) file.length();
			byte[] bytes = new byte[size];
			fis.read(bytes);
			fis.close();
			return Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Overwrites any existing file at the path and returns null if it cannot be opened or written.
	 */
	public static File stringToFile(String content, String fileFullPath) {
		byte[] bytes = Base64.decode(content, Base64.DEFAULT);
		File file = new File(fileFullPath);
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public AudioRecordHelper() {
		mRecorder = new MediaRecorder();
		isRecording = false;
	}
	
	public String startRecording() {
		String mFilePath = null;
		
		if (!isRecording) {
			isRecording = true;
			// The stamp has one-second resolution, so two starts within the same second produce
			// the same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			
			String fileDir = createEClassAudioDir().getAbsolutePath();
			mFilePath = fileDir + "/" + "audio_" + timeStamp + ".m4a";
			
			try {
				// MediaRecorder needs this order: source, then output format, then the encoder
				// settings and file, then prepare and start.
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mRecorder.setAudioSamplingRate(16000);
				mRecorder.setAudioChannels(1);
				mRecorder.setOutputFile(mFilePath);
				
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				mFilePath = null;
				e.printStackTrace();
				GlobalFunction.showLog("i", "AudioRecordHelper", "exception 1");
				mRecorder.reset();
				isRecording = false;
			}
		} else {
			GlobalFunction.showLog("i", "AudioRecordHelper", "is still recording");
		}
		
		return mFilePath;
	}
	
	public boolean stopRecording() {
		boolean returnValue = false;
		
		try {
			// stop throws if no data was captured; in either case the recorder is reset and the
			// flag is cleared, and false tells the caller the file was not finalized.
			mRecorder.stop();
			mRecorder.reset();
			
			isRecording = false;
			
			returnValue = true;
		} catch (Exception e) {
			e.printStackTrace();
			GlobalFunction.showLog("i", "AudioRecordHelper", "exception 2");
			mRecorder.reset();
			isRecording = false;
		}
		
		return returnValue;
	}
	
	public static int getDurationFromAudioFile(Context context, File audioFile) {
		String filePath = audioFile.getAbsolutePath();
		// MediaPlayer.create returns null when the file cannot be opened, and that is reported as
		// 0 ms.
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
		if (mp == null)
			return 0;
		int duration = mp.getDuration();
		GlobalFunction.showLog("i", "audio file", "audioDuration: " + duration);
		mp.release();
		return duration;
	}
	
	public static int getDurationFromAudioFilePath(Context context, String audioPath) {
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(audioPath));
		if (mp == null)
			return 0;
		int duration = mp.getDuration();
		GlobalFunction.showLog("i", "audio file", "audioDuration: " + duration);
		mp.release();
		return duration;
	}
	
	/**
	 * Adds the milliseconds to the epoch and formats the result in UTC, so 125000 ms gives 02:05;
	 * hours are dropped, so 3725000 ms also gives 02:05.
	 */
	public static String durationToString(int durationMS) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(0));
		cal.add(Calendar.MILLISECOND, durationMS);
		
		return formatter.format(cal.getTime());
	}
	
	public boolean isRecording() {
		return isRecording;
	}
}
