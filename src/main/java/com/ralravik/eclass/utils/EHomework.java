/*
 * Holds one homework item as a notification. Each constructor hands the title, read flag and start
 * timestamp to AppNotification and keeps the homework details (hand-in status, start and due dates
 * as text, view link, subject names and workload) in its own fields. The two constructors differ
 * only in whether eHomeworkAppID is supplied. The getters and setters then read or replace single
 * fields with no checks or conversions.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

public class EHomework extends AppNotification {

	/**
	 * Only the second constructor assigns this, so the first leaves it at the int default 0 until
	 * seteHomeworkAppID is called.
	 */
	private int eHomeworkAppID;
	private String handinStatus;
	private String description;
	/**
	 * Kept as the text passed in. The parent timestamp comes from the separate startDateTs
	 * argument, and nothing here keeps the two in step.
	 */
	private String startDate;
	private String dueDate;
	private String viewUrl;
	private int homeworkID;
	private String fromModule;
	private int appStudentID;
	private String subjectNameCh;
	private String subjectNameEn;
	/**
	 * Stored as given, with no range applied, so fractional or negative values pass through
	 * unchanged.
	 */
	private float workload;
	
	/**
	 * Builds an item without eHomeworkAppID. Argument order matters because many arguments share a
	 * type: handinStatus through viewUrl are all Strings, so swapping two of them compiles but
	 * puts text in the wrong fields.
	 */
	public EHomework(String handinStatus, String description, String startDate, String dueDate, String viewUrl, int homeworkID, String title, String fromModule, int appStudentID, int isRead, Timestamp startDateTs, String subjectNameCh, String subjectNameEn, float workload) {
		// Passes 3 to AppNotification. ENotice passes 2 and ValriVo passes 7, so each
		// subclass keeps its own constant.
		super(3);
		super.setNotificationTitle(title);
		super.setIsRead(isRead);
		// The notification timestamp comes from startDateTs, not from the startDate string.
		super.setTimeStamp(startDateTs);
		this.handinStatus = handinStatus;
		this.description = description;
		this.startDate = startDate;
		this.dueDate = dueDate;
		this.viewUrl = viewUrl;
		this.homeworkID = homeworkID;
		this.fromModule = fromModule;
		this.appStudentID = appStudentID;
		this.subjectNameCh = subjectNameCh;
		this.subjectNameEn = subjectNameEn;
		this.workload = workload;
	}
	
	/**
	 * Same as the constructor above, with eHomeworkAppID added as the first argument; every other
	 * field is set the same way.
	 */
	public EHomework(int eHomeworkAppID, String handinStatus, String description, String startDate, String dueDate, String viewUrl, int homeworkID, String title, String fromModule, int appStudentID, int isRead, Timestamp startDateTs, String subjectNameCh, String subjectNameEn, float workload) {
		super(3);
		super.setNotificationTitle(title);
		super.setIsRead(isRead);
		super.setTimeStamp(startDateTs);
		this.eHomeworkAppID = eHomeworkAppID;
		this.handinStatus = handinStatus;
		this.description = description;
		this.startDate = startDate;
		this.dueDate = dueDate;
		this.viewUrl = viewUrl;
		this.homeworkID = homeworkID;
		this.fromModule = fromModule;
		this.appStudentID = appStudentID;
		this.subjectNameCh = subjectNameCh;
		this.subjectNameEn = subjectNameEn;
		this.workload = workload;
	}

	public int geteHomeworkAppID() {
		return eHomeworkAppID;
	}


	public void seteHomeworkAppID(int eHomeworkAppID) {
		this.eHomeworkAppID = eHomeworkAppID;
	}


	public String getHandinStatus() {
		return handinStatus;
	}


	public void setHandinStatus(String handinStatus) {
		this.handinStatus = handinStatus;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getStartDate() {
		return startDate;
	}


	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}


	public String getDueDate() {
		return dueDate;
	}


	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}


	public String getViewUrl() {
		return viewUrl;
	}


	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}


	public int getHomeworkID() {
		return homeworkID;
	}


	public void setHomeworkID(int homeworkID) {
		this.homeworkID = homeworkID;
	}


	public String getFromModule() {
		return fromModule;
	}


	public void setFromModule(String fromModule) {
		this.fromModule = fromModule;
	}


	public int getAppStudentID() {
		return appStudentID;
	}


	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}


	public String getSubjectNameCh() {
		return subjectNameCh;
	}


	public void setSubjectNameCh(String subjectNameCh) {
		this.subjectNameCh = subjectNameCh;
	}


	public String getSubjectNameEn() {
		return subjectNameEn;
	}


	public void setSubjectNameEn(String subjectNameEn) {
		this.subjectNameEn = subjectNameEn;
	}


	public float getWorkload() {
		return workload;
	}


	/**
	 * Replaces only the stored value; nothing else in the object is recomputed from the workload.
	 */
	public void setWorkload(float workload) {
		this.workload = workload;
	}

}
