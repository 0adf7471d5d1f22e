/*
 * Carries one calendar event for a student: two IDs, a Timestamp date and free-text type, title,
 * description, venue and nature. Both constructors assign through the public setters, so a
 * subclass that overrides a setter changes what construction stores. The fields are also public
 * and can be written directly.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;
import java.util.Date;

public class DateEvent {
	public int appEventID;
	public int intranetEventID;
	public int appStudentID;
	public String eventType;
	public Timestamp date;
	public String title;
	public String description;
	public String venue;
	public String nature;
	
	public DateEvent(int appEventID, int intranetEventID, int appStudentID, String eventType, Timestamp date, String title,
			String description, String venue, String nature)
	{
		this.setAppEventID(appEventID);
		this.setIntranetEventID(intranetEventID);
		this.setAppStudentID(appStudentID);
		this.setEventType(eventType);
		this.setDate(date);
		this.setTitle(title);
		this.setDescription(description);
		this.setVenue(venue);
		this.setNature(nature);
	}
	
	/**
	 * Leaves appEventID at 0. The remaining parameters keep the order of the nine-argument
	 * overload, so adding or dropping the first int switches between the two.
	 */
	public DateEvent(int intranetEventID, int appStudentID, String eventType, Timestamp date, String title,
			String description, String venue, String nature)
	{
		this.setIntranetEventID(intranetEventID);
		this.setAppStudentID(appStudentID);
		this.setEventType(eventType);
		this.setDate(date);
		this.setTitle(title);
		this.setDescription(description);
		this.setVenue(venue);
		this.setNature(nature);
	}

	public int getAppEventID() {
		return appEventID;
	}

	public void setAppEventID(int appEventID) {
		this.appEventID = appEventID;
	}

	public int getIntranetEventID() {
		return intranetEventID;
	}

	public void setIntranetEventID(int intranetEventID) {
		this.intranetEventID = intranetEventID;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * Declared to return Date although the field is a Timestamp; the same object is returned, so a
	 * cast gives back the Timestamp.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}
	
}
