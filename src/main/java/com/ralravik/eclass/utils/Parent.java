/*
 * A User whose user type is set to "P" after the User constructor runs; the optional last argument
 * records appParentID, which otherwise stays 0.
 */
package com.ralravik.eclass.utils;

public class Parent extends User {
	private int appParentID;

	public Parent(String chineseName, String englishName, int UserID, int appAccountID, String schoolCode) {
		super(chineseName, englishName, UserID, appAccountID, schoolCode);
		super.setUserType("P");
	}

	public Parent(String chineseName, String englishName, int UserID, int appAccountID, String schoolCode,
			int appParentID) {
		super(chineseName, englishName, UserID, appAccountID, schoolCode);
		setAppParentID(appParentID);
		// Runs after the User constructor, so "P" is the type the object ends with.
		super.setUserType("P");
	}

	public int getAppParentID() {
		return appParentID;
	}

	public void setAppParentID(int appParentID) {
		this.appParentID = appParentID;
	}
}
