/*
 * Links a photo ID to a type string for a student; the three-argument constructor leaves
 * appDigitalChannelPhotoTypeID at 0.
 */
package com.ralravik.eclass.utils;

public class DigitalChannelPhotoType {
	/**
	 * Candidate values for photoType; the setter and the constructors accept any String, so these
	 * values are not enforced here.
	 */
	public static final String ALBUMPHOTO = "AlbumPhoto";
	public static final String FAVPHOTO = "FavPhoto";
	public static final String RECPHOTO = "RecPhoto";
	private int appDigitalChannelPhotoTypeID;
	private int appStudentID;
	private int photoID;
	private String photoType;
	
	public DigitalChannelPhotoType(int photoID, String photoType, int appStudentID)
	{
		this.setPhotoID(photoID);
		this.setPhotoType(photoType);
		this.setAppStudentID(appStudentID);
	}
	
	/**
	 * appDigitalChannelPhotoTypeID and photoID are both leading ints; swapping them compiles and
	 * stores each in the other's field.
	 */
	public DigitalChannelPhotoType(int appDigitalChannelPhotoTypeID, int photoID, String photoType, int appStudentID)
	{
		this.setAppDigitalChannelPhotoTypeID(appDigitalChannelPhotoTypeID);
		this.setPhotoID(photoID);
		this.setPhotoType(photoType);
		this.setAppStudentID(appStudentID);		
	}
	
	public int getAppDigitalChannelPhotoTypeID() {
		return appDigitalChannelPhotoTypeID;
	}
	public void setAppDigitalChannelPhotoTypeID(int appDigitalChannelPhotoTypeID) {
		this.appDigitalChannelPhotoTypeID = appDigitalChannelPhotoTypeID;
	}
	public int getPhotoID() {
		return photoID;
	}
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	public String getPhotoType() {
		return photoType;
	}
	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}
	public int getAppStudentID() {
		return appStudentID;
	}
	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
}
