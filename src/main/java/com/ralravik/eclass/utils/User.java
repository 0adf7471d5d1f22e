package com.ralravik.eclass.utils;

import com.ralravik.eclass.includes.GlobalFunction;

/**
 * A user of one school account: a parent ("P") or a student ("S"), with names in both languages.
 */
public class User {
	private String chineseName;
	private String englishName;
	private int UserID;
	private int appAccountID;
	private String schoolCode;
	private String userType;

	public User(String chineseName, String englishName, int UserID, int appAccountID, String schoolCode) {
		this.chineseName = chineseName;
		this.englishName = englishName;
		this.UserID = UserID;
		this.appAccountID = appAccountID;
		this.schoolCode = schoolCode;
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

	/** The English name when the app language is "en", else the Chinese name. */
	public String getNameByLanguage() {
		return GlobalFunction.getLanguage().equals("en") ? getEnglishName() : getChineseName();
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}

	public int getAppAccountID() {
		return appAccountID;
	}

	public void setAppAccountID(int appAccountID) {
		this.appAccountID = appAccountID;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
