/*
 * Holds one day's attendance record for a student. It stores the date as separate year, month and
 * day ints, morning and afternoon status codes, a leave code, time strings, late minutes and four
 * counters. Both constructors copy every argument through the setters in the same order, and the
 * longer one also sets appGalmeVoID. No method validates or derives a value; each getter returns
 * what was last stored.
 */
package com.ralravik.eclass.utils;

public class GalmeVo {
	
	/**
	 * These share the values 0 to 2 with the LEAVE_ constants, so a stored int alone does not show
	 * which set it belongs to.
	 */
	public static final int STATUS_PRESENT = 0;
	public static final int STATUS_ABSENT = 1;
	public static final int STATUS_LATE = 2;
	public static final int STATUS_OUTING = 3;
	
	/**
	 * setLeaveStatus stores any int, so a value outside 0 to 2 is kept as it is.
	 */
	public static final int LEAVE_NORMAL = 0;
	public static final int LEAVE_AM = 1;
	public static final int LEAVE_PM = 2;
	
	private int appGalmeVoID;
	private int appStudentID;
	private int amStatus;
	private int pmStatus;
	private int leaveStatus;
	/**
	 * The date parts are held separately and nothing checks their ranges, so a month or day of 0
	 * or 32 is stored unchanged.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Times are kept as unparsed strings and stay null if null is passed.
	 */
	private String amTimeString;
	private String pmTimeString;
	/**
	 * Late minutes are independent of the status codes: a STATUS_LATE entry with 0 minutes, or
	 * minutes on a STATUS_PRESENT entry, is accepted because nothing ties them together.
	 */
	private int amLateMinutes;
	private int pmLateMinutes;
	/**
	 * These counters are stored as given, not summed from the status fields; lateCount is not
	 * recomputed when amStatus or pmStatus changes.
	 */
	private int lateCount;
	private int outingCount;
	private int earlyLeaveCount;
	private int absentCount;
	
	/**
	 * This overload leaves appGalmeVoID at 0. The order is statuses, leave status, time
	 * strings, late minutes, then the four counts. Adjacent int parameters can be swapped without
	 * a compile error.
	 */
	public GalmeVo(int appStudentID, int year, int month, int day, int amStatus, int pmStatus, int leaveStatus, String amTimeString, String pmTimeString, int amLateMinutes, int pmLateMinutes, int lateCount, int outingCount, int earlyLeaveCount, int absentCount)
	{
		this.setAppStudentID(appStudentID);
		this.setYear(year);
		this.setMonth(month);
		this.setDay(day);
		this.setAmStatus(amStatus);
		this.setPmStatus(pmStatus);
		this.setLeaveStatus(leaveStatus);
		this.setAmTimeString(amTimeString);
		this.setPmTimeString(pmTimeString);
		this.setAmLateMinutes(amLateMinutes);
		this.setPmLateMinutes(pmLateMinutes);	
		this.setLateCount(lateCount);
		this.setOutingCount(outingCount);
		this.setEarlyLeaveCount(earlyLeaveCount);
		this.setAbsentCount(absentCount);
	}
	
	/**
	 * Sixteen parameters, fifteen of them ints. For example, passing amStatus=2 and pmStatus=0 in
	 * swapped positions compiles and records the morning STATUS_LATE as an afternoon one.
	 */
	public GalmeVo(int appGalmeVoID, int appStudentID, int year, int month, int day, int amStatus, int pmStatus, int leaveStatus, String amTimeString, String pmTimeString, int amLateMinutes, int pmLateMinutes, int lateCount, int outingCount, int earlyLeaveCount, int absentCount)
	{
		this.setAppGalmeVoID(appGalmeVoID);
		this.setAppStudentID(appStudentID);
		this.setYear(year);
		this.setMonth(month);
		this.setDay(day);
		this.setAmStatus(amStatus);
		this.setPmStatus(pmStatus);
		this.setLeaveStatus(leaveStatus);
		this.setAmTimeString(amTimeString);
		this.setPmTimeString(pmTimeString);
		this.setAmLateMinutes(amLateMinutes);
		this.setPmLateMinutes(pmLateMinutes);	
		this.setLateCount(lateCount);
		this.setOutingCount(outingCount);
		this.setEarlyLeaveCount(earlyLeaveCount);
		this.setAbsentCount(absentCount);
	}
	
	public int getAppGalmeVoID() {
		return appGalmeVoID;
	}
	public void setAppGalmeVoID(int appGalmeVoID) {
		this.appGalmeVoID = appGalmeVoID;
	}
	public int getAppStudentID() {
		return appStudentID;
	}
	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
	public int getAmStatus() {
		return amStatus;
	}
	public void setAmStatus(int amStatus) {
		this.amStatus = amStatus;
	}
	public int getPmStatus() {
		return pmStatus;
	}
	public void setPmStatus(int pmStatus) {
		this.pmStatus = pmStatus;
	}
	
	public int getLeaveStatus() {
		return leaveStatus;
	}

	public void setLeaveStatus(int leaveStatus) {
		this.leaveStatus = leaveStatus;
	}

	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}

	public String getAmTimeString() {
		return amTimeString;
	}

	public void setAmTimeString(String amTimeString) {
		this.amTimeString = amTimeString;
	}

	public String getPmTimeString() {
		return pmTimeString;
	}

	public void setPmTimeString(String pmTimeString) {
		this.pmTimeString = pmTimeString;
	}

	public int getAmLateMinutes() {
		return amLateMinutes;
	}

	public void setAmLateMinutes(int amLateMinutes) {
		this.amLateMinutes = amLateMinutes;
	}

	public int getPmLateMinutes() {
		return pmLateMinutes;
	}

	public void setPmLateMinutes(int pmLateMinutes) {
		this.pmLateMinutes = pmLateMinutes;
	}

	public int getLateCount() {
		return lateCount;
	}

	public void setLateCount(int lateCount) {
		this.lateCount = lateCount;
	}
	public int getOutingCount() {
		return outingCount;
	}

	public void setOutingCount(int outingCount) {
		this.outingCount = outingCount;
	}

	public int getEarlyLeaveCount() {
		return earlyLeaveCount;
	}

	public void setEarlyLeaveCount(int earlyLeaveCount) {
		this.earlyLeaveCount = earlyLeaveCount;
	}

	public int getAbsentCount() {
		return absentCount;
	}

	public void setAbsentCount(int absentCount) {
		this.absentCount = absentCount;
	}
}
