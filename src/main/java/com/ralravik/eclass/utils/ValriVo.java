/*
 * Holds one care record for a student as a notification built with the value 7. Both constructors
 * derive the title and timestamp the same way. A charactor of "bowel" makes statusName the title,
 * and any other value joins BehaviourOne and BehaviourTwo with " - ". recordDate plus midnight
 * becomes the timestamp. The second constructor also takes appValriVoID. The rest are plain
 * getters and setters, and none of them updates the title or timestamp.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValriVo extends AppNotification {

	private String fromModule;
	private int recordID;
	private String recordDate;
	private String recordTime;
	private String statusName;
	/**
	 * Compared with "bowel" in the constructors to choose which fields form the title.
	 */
	private String charactor; 
	private String Color;
	private String BehaviourOne;
	private String BehaviourTwo;
	private String Duration;
	private String url;
	private int appStudentID;
	private int appValriVoID;
				
	
	// Regular Medical Caring
	public ValriVo(int recordID, String recordDate, String recordTime, String statusName, String charactor, String Color, String BehaviourOne, String BehaviourTwo, String Duration, String url, int appStudentID) {
		super(7);
		// The constant comes first in this equals call, so a null charactor falls to the else
		// branch. Example: BehaviourOne "A" and BehaviourTwo "B" give the title "A - B", and a
		// null part shows as "null".
		if("bowel".equals(charactor))
			super.setNotificationTitle(statusName);
		else
			super.setNotificationTitle(BehaviourOne+" - "+BehaviourTwo);
		// The time of day is fixed to midnight, so recordTime plays no part in the timestamp. A
		// recordDate in yyyy-MM-dd form parses to the start of that day in the JVM's default time
		// zone.
		String recordDate1 = recordDate + " 00:00:00";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
		    date = formatter.parse(recordDate1);
		} catch (ParseException e) {
				e.printStackTrace();
		}
		Timestamp timestamp = new Timestamp(date.getTime());
		super.setTimeStamp(timestamp);
		this.recordID = recordID;
		this.recordDate = recordDate;
		this.recordTime = recordTime;
		this.statusName = statusName;
		this.charactor = charactor;
		this.Color = Color;
		this.BehaviourOne = BehaviourOne;
		this.BehaviourTwo = BehaviourTwo;
		this.Duration = Duration;
		this.url = url;
		this.appStudentID = appStudentID;
		
	}
	
	// Medical Caring from Database
	public ValriVo(int AppValriVoID, int recordID, String recordDate, String recordTime, String statusName, String charactor, String Color, String BehaviourOne, String BehaviourTwo, String Duration, String url, int appStudentID) {
		super(7);
		
		// equals is called on charactor itself, so unlike the first constructor, a null charactor
		// throws NullPointerException here.
		if(charactor.equals("bowel"))
			super.setNotificationTitle(statusName);
		else
			super.setNotificationTitle(BehaviourOne+" - "+BehaviourTwo);
		// Same midnight conversion and current-time fallback as the first constructor.
		String recordDate1 = recordDate + " 00:00:00";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
		    date = formatter.parse(recordDate1);
		} catch (ParseException e) {
				e.printStackTrace();
		}
		Timestamp timestamp = new Timestamp(date.getTime());
		super.setTimeStamp(timestamp);
		this.recordID = recordID;
		this.recordDate = recordDate;
		this.recordTime = recordTime;
		this.statusName = statusName;
		this.charactor = charactor;
		this.Color = Color;
		this.BehaviourOne = BehaviourOne;
		this.BehaviourTwo = BehaviourTwo;
		this.Duration = Duration;
		this.url = url;
		this.appStudentID = appStudentID;
		// Only this constructor sets appValriVoID; the other one leaves it at 0.
		appValriVoID = AppValriVoID;
		
	}
	
	
	public int getappValriVoID() {
		return appValriVoID;
	}


	public void setappValriVoID(int valriVoAppID) {
		this.appValriVoID = valriVoAppID;
	}


	public String getrecordDate() {
		return recordDate;
	}


	/**
	 * Changing recordDate does not recompute the parent timestamp, which is set from it only in
	 * the constructors.
	 */
	public void setrecordDate(String recordDate) {
		this.recordDate = recordDate;
	}


	public String getrecordTime() {
		return recordTime;
	}


	public void setrecordTime(String recordTime) {
		this.recordTime = recordTime;
	}


	public String getstatusName() {
		return statusName;
	}


	/**
	 * Changing statusName does not update the notification title, even for a "bowel" record whose
	 * title was taken from it.
	 */
	public void setstatusName(String statusName) {
		this.statusName = statusName;
	}


	public String getcharactor() {
		return charactor;
	}


	public void setcharactor(String charactor) {
		this.charactor = charactor;
	}
	
	public String getBehaviourOne() {
		return BehaviourOne;
	}


	public void setBehaviourOne(String BehaviourOne) {
		this.BehaviourOne = BehaviourOne;
	}


	public String getBehaviourTwo() {
		return BehaviourTwo;
	}


	public void setBehaviourTwo(String BehaviourTwo) {
		this.BehaviourTwo = BehaviourTwo;
	}
	
	public String getColor() {
		return Color;
	}


	public void setColor(String Color) {
		this.Color = Color;
	}
	
	public int getrecordID() {
		return recordID;
	}


	public void setrecordID(int recordID) {
		this.recordID = recordID;
	}
	
	public int getAppStudentID() {
		return appStudentID;
	}


	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
	
	public String getDuration() {
		return Duration;
	}


	public void setDuration(String Duration) {
		this.Duration = Duration;
	}
	
	public String geturl() {
		return url;
	}


	public void seturl(String url) {
		this.url = url;
	}
}
