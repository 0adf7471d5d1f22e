/*
 * Holds one module access record for a student: a module name, an int record status and
 * appStudentID. The constructor assigns through the setters, and nothing restricts the status
 * value.
 */
package com.ralravik.eclass.utils;

public class ModuleAccessRight {
	
	private String moduleName;
	private int recordStatus;
	private int appStudentID;
	
	public ModuleAccessRight(String moduleName, int recordStatus, int appStudentID){
		setModuleName(moduleName);
		setRecordStatus(recordStatus);
		setAppStudentID(appStudentID);
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(int recordStatus) {
		this.recordStatus = recordStatus;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}

}
