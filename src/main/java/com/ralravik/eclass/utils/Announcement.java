/*
 * Holds one announcement and adapts it to the AppNotification base type. Each constructor shown
 * passes 1 to the base constructor. setTitle and setPostDate also copy their values into the base
 * notification title and timestamp, so those stay in step only when the setters are used.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

public class Announcement extends AppNotification {
	/**
	 * Codes stored in targetGroup, one per kind of sender.
	 */
	public static final String TEACHER_ANNOUNCEMENT_TARGET_GROUP = "C";
	public static final String SCHOOL_ANNOUNCEMENT_TARGET_GROUP = "S";
	public static final String TEACHER_MESSAGE_TARGET_GROUP = "M";
	
	/**
	 * Filled only by the nine-argument constructor or its setter; otherwise it stays 0.
	 */
	private int appAnnouncementID;
	private int intranetAnnouncementID;
	private int appStudentID;
	private String title;
	private String contentURL;
	private String posterName;
	private String targetGroup;
	private Timestamp postDate;
	private int isRead;
	
	public Announcement(int notificationType) {
		super(1);
	}
	
	public Announcement(int intranetAnnouncementID, int appStudentID, String title, String contentURL, String posterName,
			String targetGroup, Timestamp postDate, int isRead) {
		super(1);
		setIntranetAnnouncementID(intranetAnnouncementID);
		setAppStudentID(appStudentID);
		setTitle(title);
		setContentURL(contentURL);
		setPosterName(posterName);
		setTargetGroup(targetGroup);
		setPostDate(postDate);
		setIsRead(isRead);
	}
	
	public Announcement(int appAnnouncementID, int intranetAnnouncementID, int appStudentID, String title, String contentURL, 
			String posterName, String targetGroup, Timestamp postDate, int isRead) {
		super(1);
		this.appAnnouncementID = appAnnouncementID;
		setIntranetAnnouncementID(intranetAnnouncementID);
		setAppStudentID(appStudentID);
		setTitle(title);
		setContentURL(contentURL);
		setPosterName(posterName);
		setTargetGroup(targetGroup);
		setPostDate(postDate);
		setIsRead(isRead);
	}
	
	public int getIntranetAnnouncementID() {
		return intranetAnnouncementID;
	}

	public void setIntranetAnnouncementID(int intranetAnnouncementID) {
		this.intranetAnnouncementID = intranetAnnouncementID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Keeps the base notification title equal to this title; setting the field alone would let
		// the two drift apart.
		super.setNotificationTitle(title);
	}

	public String getContentURL() {
		return contentURL;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public String getPosterName() {
		return posterName;
	}

	public void setPosterName(String posterName) {
		this.posterName = posterName;
	}
	
	public String getTargetGroup() {
		return targetGroup;
	}

	public void setTargetGroup(String targetGroup) {
		this.targetGroup = targetGroup;
	}

	public Timestamp getPostDate() {
		return postDate;
	}

	public void setPostDate(Timestamp postDate) {
		this.postDate = postDate;
		// Copies the post date into the base timestamp in the same way.
		super.setTimeStamp(postDate);
	}

	/**
	 * Overrides the base read accessors so the read flag is stored in this class's own field.
	 */
	@Override
	public int getIsRead() {
		return isRead;
	}
	
	@Override
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

	public int getAppAnnouncementID() {
		return appAnnouncementID;
	}

	public void setAppAnnouncementID(int appAnnouncementID) {
		this.appAnnouncementID = appAnnouncementID;
	}
}
