/*
 * Describes one photo album for a student: album and app IDs, a category ID held as a String, a
 * cover path, the input date kept as text, a description, a photo count, a title and an int
 * readability flag. Both constructors fill every field through the setters and do no checking or
 * parsing.
 */
package com.ralravik.eclass.utils;

public class DigitalChannelAlbum {
	private int albumID;
	private int appDigitalChannelAlbumID;
	private int appStudentID;
	private String categoryID;
	private String coverPhotoPath;
	/**
	 * Kept as text and never parsed, so no date validation happens here.
	 */
	private String dateInput;
	private String description;
	/**
	 * Stored as given; it is not derived from any photo list in this class.
	 */
	private int numOfPhoto;
	private String title;
	/**
	 * An int rather than a boolean; any value is stored unchanged.
	 */
	private int isUserReadable;
	
	/**
	 * Nine-argument form without appDigitalChannelAlbumID, which stays 0. appStudentID and
	 * isUserReadable come last, after title, not in field order.
	 */
	public DigitalChannelAlbum(int albumID, String categoryID, String coverPhotoPath, String dateInput, String description, int numOfPhoto, String title, int appStudentID, int isUserReadable)
	{
		this.setAlbumID(albumID);
		this.setCategoryID(categoryID);
		this.setCoverPhotoPath(coverPhotoPath);
		this.setDateInput(dateInput);
		this.setDescription(description);
		this.setNumOfPhoto(numOfPhoto);
		this.setTitle(title);
		this.setAppStudentID(appStudentID);		
		this.setIsUserReadable(isUserReadable);	
	}
	
	/**
	 * Takes appDigitalChannelAlbumID first, then albumID. Both are ints, so swapping them compiles
	 * and stores each ID in the wrong field.
	 */
	public DigitalChannelAlbum(int appDigitalChannelAlbumID, int albumID, String categoryID, String coverPhotoPath, String dateInput, String description, int numOfPhoto, String title, int appStudentID, int isUserReadable)
	{
		this.setAppDigitalChannelAlbumID(appDigitalChannelAlbumID);
		this.setAlbumID(albumID);
		this.setCategoryID(categoryID);
		this.setCoverPhotoPath(coverPhotoPath);
		this.setDateInput(dateInput);
		this.setDescription(description);
		this.setNumOfPhoto(numOfPhoto);
		this.setTitle(title);
		this.setAppStudentID(appStudentID);		
		this.setIsUserReadable(isUserReadable);	
	}
	
	public int getAppDigitalChannelAlbumID() {
		return appDigitalChannelAlbumID;
	}
	public void setAppDigitalChannelAlbumID(int appDigitalChannelAlbumID) {
		this.appDigitalChannelAlbumID = appDigitalChannelAlbumID;
	}
	public int getAlbumID() {
		return albumID;
	}
	public void setAlbumID(int albumID) {
		this.albumID = albumID;
	}
	public String getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	public String getCoverPhotoPath() {
		return coverPhotoPath;
	}
	public void setCoverPhotoPath(String coverPhotoPath) {
		this.coverPhotoPath = coverPhotoPath;
	}
	public String getDateInput() {
		return dateInput;
	}
	public void setDateInput(String dateInput) {
		this.dateInput = dateInput;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getNumOfPhoto() {
		return numOfPhoto;
	}
	public void setNumOfPhoto(int numOfPhoto) {
		this.numOfPhoto = numOfPhoto;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getAppStudentID() {
		return appStudentID;
	}
	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
	public int getIsUserReadable() {
		return isUserReadable;
	}
	public void setIsUserReadable(int isUserReadable) {
		this.isUserReadable = isUserReadable;
	}
}
