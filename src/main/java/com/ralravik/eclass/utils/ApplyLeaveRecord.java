/*
 * Holds one leave application with its dates, date types, duration, reason and two separate status
 * codes: one for approval and one for the supporting document. The two constructors differ only in
 * whether they take the app-side record ID.
 */
package com.ralravik.eclass.utils;

public class ApplyLeaveRecord {
	/**
	 * Values for approvalStatus, where pending is 0.
	 */
	public static final int APPLY_PENDING    = 0;
	public static final int APPLY_APPROVE    = 1;
	public static final int APPLY_REJECT     = 2;
	
	/**
	 * Values for documentStatus. These are numbered differently from the approval codes: 0 means
	 * no document uploaded, and pending starts at 1.
	 */
	public static final int DOCUMENT_PENDING    = 1;
	public static final int DOCUMENT_APPROVE    = 2;
	public static final int DOCUMENT_REJECT     = 3;
	public static final int DOCUMENTNOT_NOT_UPLOAD     = 0;
	
	private int recordID;
	private String startDate;
	private String endDate;
	private String reason;
	private int approvalStatus;
	private int documentStatus;
	private String applicationDate;
	private int appStudentID;
	private String startDateType;
	private String endDateType;
	/**
	 * A float, so fractional durations can be stored.
	 */
	private float duration;
	/**
	 * Left at 0 by the eleven-argument constructor; only the twelve-argument constructor or the
	 * setter fills it.
	 */
	private int appLeaveRecordID;
	
	public ApplyLeaveRecord(int appLeaveRecordID, int appStudentID, int recordID, String applicationDate, String startDate,
			String startDateType, String endDate, String endDateType, float duration, String reason, int approvalStatus, int documentStatus) {
		// Assigns through the setters in the same order as the parameters.
		setAppLeaveRecordID(appLeaveRecordID);
		setAppStudentID(appStudentID);
		setRecordID(recordID);
		setApplicationDate(applicationDate);
		setStartDate(startDate);
		setStartDateType(startDateType);
		setEndDate(endDate);
		setEndDateType(endDateType);
		setDuration(duration);
		setReason(reason);
		setApprovalStatus(approvalStatus);
		setDocumentStatus(documentStatus);
	}
	
	/**
	 * Same as the constructor above but without appLeaveRecordID, which stays 0.
	 */
	public ApplyLeaveRecord(int appStudentID, int recordID, String applicationDate, String startDate,
			String startDateType, String endDate, String endDateType, float duration, String reason, int approvalStatus, int documentStatus) {
		setAppStudentID(appStudentID);
		setRecordID(recordID);
		setApplicationDate(applicationDate);
		setStartDate(startDate);
		setStartDateType(startDateType);
		setEndDate(endDate);
		setEndDateType(endDateType);
		setDuration(duration);
		setReason(reason);
		setApprovalStatus(approvalStatus);
		setDocumentStatus(documentStatus);
	}
	
	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	
	public int getDocumentStatus() {
		return documentStatus;
	}

	public void setDocumentStatus(int documentStatus) {
		this.documentStatus = documentStatus;
	}

	public String getApplicationDate() {
		return applicationDate;
	}

	public void setApplicationDate(String applicationDate) {
		this.applicationDate = applicationDate;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

	public String getStartDateType() {
		return startDateType;
	}

	public void setStartDateType(String startDateType) {
		this.startDateType = startDateType;
	}

	public String getEndDateType() {
		return endDateType;
	}

	public void setEndDateType(String endDateType) {
		this.endDateType = endDateType;
	}

	public int getAppLeaveRecordID() {
		return appLeaveRecordID;
	}

	public void setAppLeaveRecordID(int appLeaveRecordID) {
		this.appLeaveRecordID = appLeaveRecordID;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}
	
}
