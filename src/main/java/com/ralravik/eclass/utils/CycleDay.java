/*
 * Holds one cycle day label for a date and a student; the fields are public, so callers can write
 * them without going through the setters.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;
import java.util.Date;

public class CycleDay {
	public Timestamp date;
	public String cycleday;
	public int appStudentID;
	
	
	public CycleDay(Timestamp date, String cycleday, int appStudentID)
	{
		this.setDate(date);
		this.setCycleDay(cycleday);
		this.setAppStudentID(appStudentID);
	}
	
	/**
	 * Returns the stored Timestamp typed as its superclass Date; cast it back to reach the
	 * nanoseconds.
	 */
	public Date getDate() {
		return date;
	}
	
	public void setDate(Timestamp date) {
		this.date = date;
	}
	
	public String getCycleDay() {
		return cycleday;
	}
	
	public void setCycleDay(String cycleday) {
		this.cycleday = cycleday;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
}
