/*
 * Holds one message posted in a message group, with its content, read status, record type, input
 * time, sender and group. Both constructors assign through the setters, so any check later added
 * to a setter also applies at construction. The shorter constructor omits appGroupMessageID.
 */
package com.ralravik.eclass.utils;

import java.util.Date;

public class GroupMessage {
	
	// Message private variables (attributes)
	private int appGroupMessageID;
	private int messageID;
	private String messageContent;
	/**
	 * An int flag stored as passed; no range is enforced here.
	 */
	private int readStatus;
	private String recordType;
	/**
	 * Holds the caller's Date reference itself rather than a copy, so later changes to that Date
	 * object show up here.
	 */
	private Date dateInput; 
	private int senderAppMemberID; 
	private int appMessageGroupID;
			
	/**
	 * The dateTimeSubmit argument is the value stored in dateInput.
	 */
	public GroupMessage(int appGroupMessageID, int messageID, String messageContent, int readStatus, String recordType, Date dateTimeSubmit, int senderAppMemberID, int appMessageGroupID) {
		setAppGroupMessageID(appGroupMessageID);
		setMessageID(messageID);
		setMessageContent(messageContent);
		setReadStatus(readStatus);
		setRecordType(recordType);
		setDateInput(dateTimeSubmit);
		setSenderAppMemberID(senderAppMemberID);
		setAppMessageGroupID(appMessageGroupID);
	}
	
	/**
	 * Leaves appGroupMessageID at the int default 0 until setAppGroupMessageID is called.
	 */
	public GroupMessage(int messageID, String messageContent, int readStatus, String recordType, Date dateTimeSubmit, int senderAppMemberID, int appMessageGroupID) {
		setMessageID(messageID);
		setMessageContent(messageContent);
		setReadStatus(readStatus);
		setRecordType(recordType);
		setDateInput(dateTimeSubmit);
		setSenderAppMemberID(senderAppMemberID);
		setAppMessageGroupID(appMessageGroupID);
	}

	public int getAppGroupMessageID() {
		return appGroupMessageID;
	}

	public void setAppGroupMessageID(int appGroupMessageID) {
		this.appGroupMessageID = appGroupMessageID;
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public Date getDateInput() {
		return dateInput;
	}

	public void setDateInput(Date dateInput) {
		this.dateInput = dateInput;
	}

	public int getSenderAppMemberID() {
		return senderAppMemberID;
	}

	public void setSenderAppMemberID(int senderAppMemberID) {
		this.senderAppMemberID = senderAppMemberID;
	}

	public int getAppMessageGroupID() {
		return appMessageGroupID;
	}

	public void setAppMessageGroupID(int appMessageGroupID) {
		this.appMessageGroupID = appMessageGroupID;
	}
}
