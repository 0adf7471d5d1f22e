/*
 * Holds one message group with its Chinese and English names, groupID, the date of its latest
 * message, an appUserInfoID and a school code. One constructor takes appMessageGroupID, and the
 * other leaves it at 0 for setAppMessageGroupID to fill in later.
 */
package com.ralravik.eclass.utils;

import java.util.Date;

public class MessageGroup {
	
	// MessageGroup private variables (attributes)
	private int appMessageGroupID;
	private String groupChineseName;
	private String groupEnglishName;
	/**
	 * A separate int from appMessageGroupID; the two are stored independently and nothing links
	 * them.
	 */
	private int groupID;
	/**
	 * A reference to the caller's Date, not a copy. Nothing in this class changes it except
	 * setLatestMessageDate.
	 */
	private Date latestMessageDate;
	private int appUserInfoID;
	private String schoolCode;
	
	public MessageGroup(int appMessageGroupID, String groupChineseName, String groupEnglishName, int groupID, Date latestMessageDate, int appUserInfoID, String schoolCode){
		this.appMessageGroupID = appMessageGroupID;
		this.groupChineseName = groupChineseName;
		this.groupEnglishName = groupEnglishName;
		this.groupID = groupID; 
		this.latestMessageDate = latestMessageDate;
		this.appUserInfoID = appUserInfoID;
		this.schoolCode = schoolCode;
	}
	
	/**
	 * The first two String arguments are the Chinese and English names in that order, so swapping
	 * them compiles but stores each name in the other field.
	 */
	public MessageGroup(String groupChineseName, String groupEnglishName, int groupID, Date latestMessageDate, int appUserInfoID, String schoolCode){
		this.groupChineseName = groupChineseName;
		this.groupEnglishName = groupEnglishName;
		this.groupID = groupID; 
		this.latestMessageDate = latestMessageDate;
		this.appUserInfoID = appUserInfoID;
		this.schoolCode = schoolCode;
	}
	
	public int getAppMessageGroupID() {
		return appMessageGroupID;
	}
	public void setAppMessageGroupID(int appMessageGroupID) {
		this.appMessageGroupID = appMessageGroupID;
	}
	public String getGroupChineseName() {
		return groupChineseName;
	}
	public void setGroupChineseName(String groupChineseName) {
		this.groupChineseName = groupChineseName;
	}
	public String getGroupEnglishName() {
		return groupEnglishName;
	}
	public void setGroupEnglishName(String groupEnglishName) {
		this.groupEnglishName = groupEnglishName;
	}
	public int getGroupID() {
		return groupID;
	}
	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	public Date getLatestMessageDate() {
		return latestMessageDate;
	}
	public void setLatestMessageDate(Date latestMessageDate) {
		this.latestMessageDate = latestMessageDate;
	}
	public int getAppUserInfoID() {
		return appUserInfoID;
	}
	public void setAppUserInfoID(int appUserInfoID) {
		this.appUserInfoID = appUserInfoID;
	}
	public String getSchoolCode() {
		return schoolCode;
	}
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
}
