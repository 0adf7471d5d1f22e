/*
 * Holds one membership link between a user and a message group: a member type string plus
 * appUserInfoID and appMessageGroupID. One constructor takes an existing appGroupMemberID and the
 * other omits it.
 */
package com.ralravik.eclass.utils;

public class GroupMember {
	// Member private variables (attributes)
	private int appGroupMemberID;
	/**
	 * Stored as given; nothing in this class limits its values.
	 */
	private String memberType;
	private int appUserInfoID;
	private int appMessageGroupID;
	
	// Constructor to create Members for get message group members
	public GroupMember (int appGroupMemberID, String memberType, int appUserInfoID, int appMessageGroupID){
		this.appGroupMemberID = appGroupMemberID;
		this.memberType = memberType;
		this.appUserInfoID = appUserInfoID;
		this.appMessageGroupID = appMessageGroupID;
	}
	
	/**
	 * Leaves appGroupMemberID at the int default 0 until setAppGroupMemberID is called.
	 */
	public GroupMember (String memberType, int appUserInfoID, int appMessageGroupID){
		this.memberType = memberType;
		this.appUserInfoID = appUserInfoID;
		this.appMessageGroupID = appMessageGroupID;
	}
	
	public int getAppGroupMemberID() {
		return appGroupMemberID;
	}
	public void setAppGroupMemberID(int appGroupMemberID) {
		this.appGroupMemberID = appGroupMemberID;
	}
	public String getMemberType() {
		return memberType;
	}
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	public int getAppUserInfoID() {
		return appUserInfoID;
	}
	public void setAppUserInfoID(int appUserInfoID) {
		this.appUserInfoID = appUserInfoID;
	}
	public int getAppMessageGroupID() {
		return appMessageGroupID;
	}
	public void setAppMessageGroupID(int appMessageGroupID) {
		this.appMessageGroupID = appMessageGroupID;
	}

}
