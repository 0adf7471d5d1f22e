/*
 * Holds a push notification addressed to one app account and student at a school, adding read and
 * read-status-sent flags and the module and record it came from to the inherited title, content
 * and timestamp. Both constructors pass type 0 and fill every field through setters; the longer
 * one also takes a notificationID first and stores it through the inherited setter. The flags are
 * plain ints meant to be compared against the static STATUS constants.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

public class PushNotification extends AppNotification {
	private String SchoolCode;
	/**
	 * Meant to hold STATUS_READ (1) or STATUS_UNREAD (0); the setter accepts any int.
	 */
	private int isRead;
	private int appAccountID;
	private int appStudentID;
	private int intranetReferenceID;
	/**
	 * Meant to hold STATUS_SENT (1) or STATUS_UNSENT (0); it is independent of isRead, and nothing
	 * here changes one flag when the other is set.
	 */
	private int isReadStatusSent;
	/**
	 * READ and SENT share the value 1, and UNREAD and UNSENT share 0, so comparing against the
	 * other pair's constant gives the same result.
	 */
	public static int STATUS_READ = 1;
	public static int STATUS_UNREAD = 0;
	public static int STATUS_SENT = 1;
	public static int STATUS_UNSENT = 0;

	private String fromModule;
	private String moduleRecordID;

	/**
	 * appAccountID and appStudentID are adjacent ints, as are isRead and isReadStatusSent, so
	 * swapping them at a call site still compiles.
	 */
	public PushNotification(int appAccountID, int appStudentID, String SchoolCode, int intranetReferenceID,
			String notificationTitle, String notificationContent, java.sql.Timestamp Time, int isRead, int isReadStatusSent, String fromModule, String moduleRecordID) {
		super(0); // notification type

		setAppAccountID(appAccountID);
		setSchoolCode(SchoolCode);
		setIntranetReferenceID(intranetReferenceID);
		setNotificationTitle(notificationTitle);
		setNotificationContent(notificationContent);
		setTimeStamp(Time);
		setIsRead(isRead);
		setAppStudentID(appStudentID);
		setIsReadStatusSent(isReadStatusSent);
		setFromModule(fromModule);
		setModuleRecordID(moduleRecordID);
	}

	public PushNotification(int notificationID, int appAccountID, int appStudentID, String SchoolCode,
			int intranetReferenceID, String notificationTitle, String notificationContent, java.sql.Timestamp Time,
			int isRead, int isReadStatusSent, String fromModule, String moduleRecordID) {
		super(0); // notification type

		setSchoolCode(SchoolCode);
		setNotificationID(notificationID);
		setIntranetReferenceID(intranetReferenceID);
		setNotificationTitle(notificationTitle);
		setNotificationContent(notificationContent);
		setTimeStamp(Time);
		setIsRead(isRead);
		setIsReadStatusSent(isReadStatusSent);
		setAppAccountID(appAccountID);
		setAppStudentID(appStudentID);
		setFromModule(fromModule);
		setModuleRecordID(moduleRecordID);
	}

	public String getSchoolCode() {
		return SchoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		SchoolCode = schoolCode;
	}

	/**
	 * Overrides the inherited accessor, so the value comes from the isRead field declared in this
	 * class.
	 */
	@Override
	public int getIsRead() {
		return isRead;
	}

	@Override
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * @return the appAccountID
	 */
	public int getAppAccountID() {
		return appAccountID;
	}

	/**
	 * @param appAccountID
	 *            the appAccountID to set
	 */
	public void setAppAccountID(int appAccountID) {
		this.appAccountID = appAccountID;
	}

	public int getIntranetReferenceID() {
		return intranetReferenceID;
	}

	public void setIntranetReferenceID(int intranetReferenceID) {
		this.intranetReferenceID = intranetReferenceID;
	}

	public int getIsReadStatusSent() {
		return isReadStatusSent;
	}

	public void setIsReadStatusSent(int isReadStatusSent) {
		this.isReadStatusSent = isReadStatusSent;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

	public String getFromModule() {
		return fromModule;
	}

	public void setFromModule(String fromModule) {
		this.fromModule = fromModule;
	}

	public String getModuleRecordID() {
		return moduleRecordID;
	}

	public void setModuleRecordID(String moduleRecordID) {
		this.moduleRecordID = moduleRecordID;
	}
}
