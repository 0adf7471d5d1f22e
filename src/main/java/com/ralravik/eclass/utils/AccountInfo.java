/*
 * Holds one stored login account, with user name, password, app account ID, school code, account
 * type and a status code. Each constructor fills a different set of fields and leaves the rest at
 * Java defaults (null or 0).
 */
package com.ralravik.eclass.utils;

public class AccountInfo {
	/**
	 * Values for accountStatus. STATUS_NOEXIST is 0, which is also what every constructor except
	 * the six-argument one leaves in place.
	 */
	public static final int STATUS_NOEXIST      = 0;
	public static final int STATUS_SUCCESS      = 1;
	public static final int STATUS_WRONGINFO    = 2;
	public static final int STATUS_REQUESTFAIL  = 3;
	public static final int STATUS_NOLICENSE    = 4;
	public static final int STATUS_DELETED      = 5;
	public static final int STATUS_LOGOUT       = 6;
	public static final int STATUS_INBLACKLIST  = 7;
	private String userName;
	private String password;
	/**
	 * Stays 0 unless set through a constructor or setter. MonitorIsReadService looks accounts up
	 * by this ID.
	 */
	private int appAccountID;
	private String schoolCode;
	private String accountType;
	private int accountStatus;
	
	public AccountInfo() {}

	/**
	 * Leaves appAccountID at 0 and accountType at null.
	 */
	public AccountInfo(String userName, String password, String schoolCode) {
		setUserName(userName);
		setPassword(password);
		setSchoolCode(schoolCode);
	}
	
	public AccountInfo(String userName, String password, String accountType, String schoolCode) {
		setUserName(userName);
		setPassword(password);
		setAccountType(accountType);
		setSchoolCode(schoolCode);
	}
	
	public AccountInfo(int appAccountID, String username, String password, String accountType, String schoolCode) {
		setUserName(username);
		setPassword(password);
		setAppAccountID(appAccountID);
		setAccountType(accountType);
		setSchoolCode(schoolCode);
	}
	
	public AccountInfo(int appAccountID, String username, String password, String accountType, String schoolCode, int accountStatus) {
		setUserName(username);
		setPassword(password);
		setAppAccountID(appAccountID);
		setAccountType(accountType);
		setSchoolCode(schoolCode);
		// Assigned directly rather than through setAccountStatus; the effect is the same.
		this.accountStatus = accountStatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}

}
