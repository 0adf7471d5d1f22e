/*
 * Holds one student's attendance record for a day: the date, status, arrival and leave times as
 * strings, plus the owning student's app ID.
 */
package com.ralravik.eclass.utils;

public class Attendance {
	private int studentAttendanceID;
	private int appStudentID;
	private String recordDate;
	private String arriveTime;
	private String attendanceStatus;
	private String leaveTime;
	
	
	/**
	 * Used when there is no stored row ID yet; studentAttendanceID stays 0.
	 */
	public Attendance(String recordDate, String attendanceStatus,String arriveTime,
			String leaveTime, int appStudentID) {
		// The parameter order is date, status, arrive, leave, which differs from the order of the
		// field declarations.
		setRecordDate(recordDate);
		setAttendanceStatus(attendanceStatus);
		setArriveTime(arriveTime);
		setLeaveTime(leaveTime);
		setAppStudentID(appStudentID);
	}
	
	/**
	 * Adds the stored studentAttendanceID and otherwise matches the constructor above.
	 */
	public Attendance(int studentAttendanceID, String recordDate, String attendanceStatus,String arriveTime,String leaveTime, int appStudentID) {
		this.setStudentAttendanceID(studentAttendanceID);
		setRecordDate(recordDate);
		setAttendanceStatus(attendanceStatus);
		setArriveTime(arriveTime);
		setLeaveTime(leaveTime);
		setAppStudentID(appStudentID);
	}

	
	public int getStudentAttendanceID() {
		return studentAttendanceID;
	}

	public void setStudentAttendanceID(int studentAttendanceID) {
		this.studentAttendanceID = studentAttendanceID;
	}

	
	
	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getAttendanceStatus() {
		return attendanceStatus;
	}

	public void setAttendanceStatus(String attendanceStatus) {
		this.attendanceStatus = attendanceStatus;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
}
