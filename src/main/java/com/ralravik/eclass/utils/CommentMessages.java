/*
 * Holds one comment message as a notification. Each constructor passes 5 to the AppNotification
 * superclass and then sets the inherited title, time stamp and read flag through its setters. The
 * subclass also keeps its own copies of the content, the date string, the poster's display name
 * and the student ID.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

public class CommentMessages extends AppNotification{
	private int commentMessageAppID;
	private String content;
	private String dateModified;
	private String postUserDisplayName;
	private int appStudentID;
	/**
	 * Leaves every field at its default and sets no inherited title, time stamp or read flag.
	 */
	public CommentMessages()
	{
		super(5);
	}	
	
	/**
	 * Omits commentMessageAppID, so it stays 0.
	 */
	public CommentMessages(String content, String dateModified, String postUserDisplayName, int appStudentID, int isRead, Timestamp dateModifiedTS)
	{
		super(5);
		this.setNotificationTitle(content);
		this.setTimeStamp(dateModifiedTS);
		this.setIsRead(isRead);
		
		this.content = content;
		this.dateModified = dateModified;
		this.postUserDisplayName = postUserDisplayName;
		this.appStudentID = appStudentID;
	}
	
	public CommentMessages(int commentMessageAppID, String content, String dateModified, String postUserDisplayName, int appStudentID, int isRead, Timestamp dateModifiedTS)
	{
		super(5);
		this.setNotificationTitle(content);
		this.setTimeStamp(dateModifiedTS);
		this.setIsRead(isRead);
		
		this.commentMessageAppID = commentMessageAppID;
		this.content = content;
		this.dateModified = dateModified;
		this.postUserDisplayName = postUserDisplayName;
		this.appStudentID = appStudentID;
	}
	
	public String getContent() {
		return content;
	}
	/**
	 * Changes only this field; the inherited notification title set at construction keeps the old
	 * text.
	 */
	public void setContent(String content) {
		this.content = content;
	}
	public String getDateModified() {
		return dateModified;
	}
	/**
	 * Updates only the string; the inherited time stamp taken from dateModifiedTS is left as it
	 * was.
	 */
	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}
	public String getPostUserDisplayName() {
		return postUserDisplayName;
	}
	public void setPostUserDisplayName(String postUserDisplayName) {
		this.postUserDisplayName = postUserDisplayName;
	}
	public int getCommentMessageAppID() {
		return commentMessageAppID;
	}
	public void setCommentMessageAppID(int commentMessageAppID) {
		this.commentMessageAppID = commentMessageAppID;
	}
	public int getAppStudentID() {
		return appStudentID;
	}
	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

}
