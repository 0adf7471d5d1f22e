/*
 * Holds a student's leave-application settings: whether a document is required, how many days are
 * allowed to submit it, remarks, and whether a password is required. Fields the caller does not
 * supply keep sentinel defaults.
 */
package com.ralravik.eclass.utils;

public class ApplyLeaveSetting {
	/**
	 * Values for isRequireDocument.
	 */
	public static final int DOCUMENT_NEED    = 1;
	public static final int DOCUMENT_NOT_NEED    = 0;
	
	/**
	 * Defaults to 0 and is left there by the five-argument constructor.
	 */
	private int applyLeaveSettingAppID=0;
	/**
	 * A value of -1 marks an int that no constructor has supplied; the one-argument constructor
	 * overwrites only studentAppID.
	 */
	private int studentAppID=-1;
	private int isRequireDocument=-1;
	private int documentSubmitWithinDay=-1;
	/**
	 * Defaults to an empty string rather than null.
	 */
	private String documentSubmitRemarks="";
	private int isRequirePassword=-1;
	
	/**
	 * Builds a settings object where every other int field keeps its -1 default.
	 */
	public ApplyLeaveSetting(int studentAppID) {
		this.studentAppID= studentAppID;
	}
	
	public ApplyLeaveSetting(int applyLeaveSettingAppID,
			int studentAppID, int isRequireDocument, int documentSubmitWithinDay, 
			String documentSubmitRemarks, int isRequirePassword) {
		this.studentAppID= studentAppID;
		this.applyLeaveSettingAppID=applyLeaveSettingAppID;
		this.isRequireDocument = isRequireDocument;
		this.documentSubmitWithinDay = documentSubmitWithinDay;
		this.documentSubmitRemarks = documentSubmitRemarks;
		this.isRequirePassword = isRequirePassword;
	}

	/**
	 * Same as the six-argument constructor, but applyLeaveSettingAppID keeps its default of 0.
	 */
	public ApplyLeaveSetting(int studentAppID,
			int isRequireDocument, int documentSubmitWithinDay, 
			String documentSubmitRemarks, int isRequirePassword) {
		this.studentAppID= studentAppID;
		this.isRequireDocument = isRequireDocument;
		this.documentSubmitWithinDay = documentSubmitWithinDay;
		this.documentSubmitRemarks = documentSubmitRemarks;
		this.isRequirePassword = isRequirePassword;
	}

	public int getDocumentSubmitWithinDay() {
		return documentSubmitWithinDay;
	}

	public void setDocumentSubmitWithinDay(int documentSubmitWithinDay) {
		this.documentSubmitWithinDay = documentSubmitWithinDay;
	}
	
	public int getIsRequireDocument() {
		return isRequireDocument;
	}

	public void setIsRequireDocument(int isRequireDocument) {
		this.isRequireDocument = isRequireDocument;
	}

	public String getDocumentSubmitRemarks() {
		return documentSubmitRemarks;
	}

	public void setDocumentSubmitRemarks(String documentSubmitRemarks) {
		this.documentSubmitRemarks = documentSubmitRemarks;
	}

	public int getApplyLeaveSettingAppID() {
		return applyLeaveSettingAppID;
	}

	public void setApplyLeaveSettingAppID(int applyLeaveSettingAppID) {
		this.applyLeaveSettingAppID = applyLeaveSettingAppID;
	}

	public int getStudentAppID() {
		return studentAppID;
	}

	public void setStudentAppID(int studentAppID) {
		this.studentAppID = studentAppID;
	}

	public int getIsRequirePassword() {
		return isRequirePassword;
	}

	public void setIsRequirePassword(int isRequirePassword) {
		this.isRequirePassword = isRequirePassword;
	}	
	
}
