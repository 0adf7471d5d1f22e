/*
 * A mutable holder for one home-page notification. Only the type is set by the constructor. The id
 * and read flag stay 0, and the title, content and timestamp stay null until their setters run.
 * Callers fill the rest field by field after construction.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

/**
 * An item of the home page's notification list. The type tells the kind: 0 push message,
 * 1 announcement, 2 eNotice, 3 homework, 4 payment / school flag, 5 teacher comment,
 * 6 homework image, 7 ValriVo record.
 */
public class AppNotification {
	private int notificationID;
	private int notificationType;
	private String notificationTitle;
	private String notificationContent;
	/**
	 * java.sql.Timestamp keeps the date and time of the notification.
	 */
	private Timestamp timeStamp;
	/**
	 * An int rather than a boolean. It starts at 0 and changes only through setIsRead.
	 */
	private int isRead;

	/**
	 * Only the kind is needed to create an item. All other fields are filled afterwards by their
	 * setters.
	 */
	public AppNotification(int notificationType) {
		this.notificationType = notificationType;
	}

	public int getNotificationID() {
		return notificationID;
	}

	public void setNotificationID(int notificationID) {
		this.notificationID = notificationID;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public Timestamp getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Timestamp timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
