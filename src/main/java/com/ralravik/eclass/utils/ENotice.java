/*
 * Holds one notice for a student as a notification of type 2, built either from separate values or
 * from a JSON object. The signed state is not stored in this class: setIsSigned and getIsSigned go
 * through the parent's read flag, and setDateStart also sets the parent timestamp. For that reason
 * the constructors route those values through these methods rather than assigning the fields
 * directly. The JSON constructor reads every key first, turns "Y" flags into 1 and any other value
 * into 0, and then applies the same setter sequence as the other constructors.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class ENotice extends AppNotification {

	private int appStudentID;
	private int intranetNoticeID;
	private String module;
	private Timestamp dateStart;
	private Timestamp dateEnd;
	private String noticeNumber;
	private String signURL;
	/**
	 * 1 or 0 when built from JSON; the other constructors store whatever int is passed.
	 */
	private int allowLateSigning;
	private String targetType;
	
	/**
	 * Also sets notificationID on the parent; the constructor below does not.
	 */
	public ENotice(int notificationID, String notificationTitle, String noticeNumber, int appStudentID, int intranetNoticeID, String module, Timestamp dateStart, Timestamp dateEnd, String signURL, int isSigned, int allowLateSigning, String targetType) {
		super(2);
		super.setNotificationID(notificationID);
		// Repeats the type 2 already passed to super, so the constructor argument and the setter
		// carry the same value.
		super.setNotificationType(2);
		super.setNotificationTitle(notificationTitle);
		setIsSigned(isSigned);
		setAppStudentID(appStudentID);
		setIntranetNoticeID(intranetNoticeID);
		setNoticeNumber(noticeNumber);
		setModule(module);
		setDateStart(dateStart);
		setDateEnd(dateEnd);
		setSignURL(signURL);
		setAllowLateSigning(allowLateSigning);
		setTargetType(targetType);
	}
	
	/**
	 * Same as above without notificationID, which is left as AppNotification sets it.
	 */
	public ENotice(String notificationTitle, String noticeNumber, int appStudentID, int intranetNoticeID, String module, Timestamp dateStart, Timestamp dateEnd, String signURL, int isSigned, int allowLateSigning, String targetType) {
		super(2);
		super.setNotificationType(2);
		super.setNotificationTitle(notificationTitle);
		setIsSigned(isSigned);
		setAppStudentID(appStudentID);
		setIntranetNoticeID(intranetNoticeID);
		setNoticeNumber(noticeNumber);
		setModule(module);
		setDateStart(dateStart);
		setDateEnd(dateEnd);
		setSignURL(signURL);
		setAllowLateSigning(allowLateSigning);
		setTargetType(targetType);
	}
	
	/**
	 * Each getInt or getString throws JSONException when its key is missing, so a notice lacking
	 * any of the ten keys is not built. All reads happen before the first setter runs.
	 * appStudentID comes from the argument, not from the JSON.
	 */
	public ENotice(int appStudentID, JSONObject JSONNotice) throws JSONException{
		super(2);

		int intranetNoticeID = JSONNotice.getInt("NoticeID");
		String noticeNumber = JSONNotice.getString("NoticeNumber");
		String title = JSONNotice.getString("Title");
		
		String DateStartString = JSONNotice.getString("DateStart");
		// Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException otherwise. That exception is not a JSONException, so the throws
		// clause does not name it.
		Timestamp dateStart = Timestamp.valueOf(DateStartString);
		
		String DateEndString = JSONNotice.getString("DateEnd");
		Timestamp dateEnd = Timestamp.valueOf(DateEndString);
		
		int isSigned;
		// Exact, case-sensitive match: "Y" gives 1, while "y", "N" or any other string gives 0.
		if(JSONNotice.getString("RecordStatus").equals("Y")){
			isSigned = 1;
		}else{
			isSigned = 0;
		}

		String module = JSONNotice.getString("Module");
		String signURL = JSONNotice.getString("SignURL");
		
		// Same rule as RecordStatus: only the exact string "Y" yields 1.
		int allowLateSigningFlag = JSONNotice.getString("AllowLateSigning").equals("Y") ? 1 :0;
		String targetType = JSONNotice.getString("TargetType");
		super.setNotificationType(2);
		super.setNotificationTitle(title);
		setIsSigned(isSigned);
		setAppStudentID(appStudentID);
		setIntranetNoticeID(intranetNoticeID);
		setNoticeNumber(noticeNumber);
		setModule(module);
		setDateStart(dateStart);
		setDateEnd(dateEnd);
		setSignURL(signURL);
		setAllowLateSigning(allowLateSigningFlag);
		setTargetType(targetType);
	}
	
	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

	public int getIntranetNoticeID() {
		return intranetNoticeID;
	}

	public void setIntranetNoticeID(int intranetNoticeID) {
		this.intranetNoticeID = intranetNoticeID;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Timestamp getDateStart() {
		return dateStart;
	}

	/**
	 * Also copies the value to the parent timestamp, so the parent timestamp follows dateStart
	 * whenever it is set through this method.
	 */
	public void setDateStart(Timestamp dateStart) {
		this.dateStart = dateStart;
		super.setTimeStamp(dateStart);
	}

	public Timestamp getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Timestamp dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getNoticeNumber() {
		return noticeNumber;
	}

	public void setNoticeNumber(String noticeNumber) {
		this.noticeNumber = noticeNumber;
	}

	public String getSignURL() {
		return signURL;
	}

	public void setSignURL(String signURL) {
		this.signURL = signURL;
	}
	
	/**
	 * Stores the value as the parent's read flag, so for a notice signed and read are one value,
	 * and setIsRead on the parent changes what getIsSigned returns.
	 */
	public void setIsSigned(int isSigned){
		super.setIsRead(isSigned);
	}
	
	public int getIsSigned(){
		return super.getIsRead();
	}

	public int getAllowLateSigning() {
		return allowLateSigning;
	}

	public void setAllowLateSigning(int allowLateSigning) {
		this.allowLateSigning = allowLateSigning;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
}
