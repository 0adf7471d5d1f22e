/*
 * Holds one user's details for group messaging: Chinese and English names, intranet user ID,
 * record type, a parent link and a school code. The shorter constructor omits appUserInfoID, which
 * then stays 0 until setAppUserInfoID is called. All other fields are stored as passed.
 */
package com.ralravik.eclass.utils;

public class GroupMessageUserInfo {

	// MessageUserInfo private variables (attributes)
	private int appUserInfoID;
	private String chineseName;
	private String englishName;
	private int intranetUserID;
	private String recordType;
	/**
	 * An int link stored as given; nothing here checks that it refers to an existing record.
	 */
	private int appParentID;
	private String schoolCode;
	
	/**
	 * Argument order matters because chineseName and englishName are both Strings, as are
	 * recordType and schoolCode, so swapping either pair compiles but mixes the fields.
	 */
	public GroupMessageUserInfo (int appUserInfoID, String chineseName, String englishName, int intranetUserID, String recordType, int appParentID, String schoolCode){
		this.appUserInfoID = appUserInfoID;
		this.chineseName = chineseName;
		this.englishName = englishName;
		this.intranetUserID = intranetUserID;
		this.recordType = recordType;
		this.appParentID = appParentID;
		this.schoolCode = schoolCode;
	}
	
	/**
	 * Same as above minus appUserInfoID; every other field is assigned identically.
	 */
	public GroupMessageUserInfo (String chineseName, String englishName, int intranetUserID, String recordType, int appParentID, String schoolCode){
		this.chineseName = chineseName;
		this.englishName = englishName;
		this.intranetUserID = intranetUserID;
		this.recordType = recordType;
		this.appParentID = appParentID;
		this.schoolCode = schoolCode;
	}
	
	public int getAppUserInfoID() {
		return appUserInfoID;
	}
	public void setAppUserInfoID(int appUserInfoID) {
		this.appUserInfoID = appUserInfoID;
	}
	public String getChineseName() {
		return chineseName;
	}
	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}
	public String getEnglishName() {
		return englishName;
	}
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	public int getIntranetUserID() {
		return intranetUserID;
	}
	public void setIntranetUserID(int intranetUserID) {
		this.intranetUserID = intranetUserID;
	}
	public String getRecordType() {
		return recordType;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	public int getAppParentID() {
		return appParentID;
	}
	public void setAppParentID(int appParentID) {
		this.appParentID = appParentID;
	}
	public String getSchoolCode() {
		return schoolCode;
	}
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
	
}
