/*
 * Holds a stored class-homework image (path, date, student ID) as an AppNotification. Each
 * constructor passes 6 to the base constructor.
 */
package com.ralravik.eclass.utils;

public class ClassHomeWorkImage extends AppNotification{
	private int appHwImageID;
	private String classHwImagePath;
	/**
	 * Defaults to -1 and a null date, which the no-argument constructor keeps.
	 */
	private int appStudentID=-1;
	private String date=null;

	public ClassHomeWorkImage() {
		super(6);
	}

	/**
	 * The full constructor, used when the stored image ID is known.
	 */
	public ClassHomeWorkImage(int appHwImageID, int appStudentID, String classHwImagePath, String date) {
		super(6);
		this.appHwImageID = appHwImageID;
		this.appStudentID=appStudentID;
		this.classHwImagePath = classHwImagePath;
		this.setDate(date);
	}

	/**
	 * Leaves appHwImageID at 0.
	 */
	public ClassHomeWorkImage(int appStudentID, String classHwImagePath, String date) {
		super(6);
		this.appStudentID=appStudentID;
		this.classHwImagePath = classHwImagePath;
		this.setDate(date);
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

	public int getAppHwImageID() {
		return appHwImageID;
	}

	public void setAppHwImageID(int appHwImageID) {
		this.appHwImageID = appHwImageID;
	}

	public String getClassHwImagePath() {
		return classHwImagePath;
	}

	public void setClassHwImagePath(String classHwImagePath) {
		this.classHwImagePath = classHwImagePath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
