/*
 * Describes one photo or video in an album for a student: its IDs, two file paths, text fields, a
 * type string and three counters for comments, favorites and views. Both constructors assign every
 * passed value through the setters. The eleven-argument form leaves appDigitalChannelPhotoID at 0.
 */
package com.ralravik.eclass.utils;

public class DigitalChannelPhoto {
	private int albumID;
	private int appDigitalChannelPhotoID;
	private int appStudentID;
	/**
	 * The three totals are plain stored ints; no setter increments or bounds them, so a negative
	 * value is kept as given.
	 */
	private int commentTotal;
	private String description;
	private int favoriteTotal;
	private String filePath;
	private String originalFilePath;
	private int photoID;
	private String title;
	private String type;
	/**
	 * A possible value for type; nothing in this class compares type against it. String.equals is
	 * case-sensitive, so "video" would not match it.
	 */
	public static final String PHOTO_FORMAT_VIDEO = "Video";
	private int viewTotal;
	
	/**
	 * Parameter order differs from field order: description comes after originalFilePath and
	 * before photoID, and type comes before title. filePath and originalFilePath are adjacent
	 * Strings, as are type and title, so swapping either pair compiles without error.
	 */
	public DigitalChannelPhoto(int appDigitalChannelPhotoID, int albumID, int commentTotal, int favoriteTotal, String filePath, String originalFilePath, String description, int photoID, String type, String title, int viewTotal, int appStudentID)
	{
		this.setAppDigitalChannelPhotoID(appDigitalChannelPhotoID);
		this.setAlbumID(albumID);
		this.setCommentTotal(commentTotal);
		this.setFavoriteTotal(favoriteTotal);
		this.setFilePath(filePath);
		this.setOriginalFilePath(originalFilePath);
		this.setDescription(description);
		this.setPhotoID(photoID);
		this.setType(type);
		this.setTitle(title);
		this.setViewTotal(viewTotal);
		this.setAppStudentID(appStudentID);		
	}
	
	/**
	 * Same sequence minus the leading app ID. If a caller drops albumID instead of that first int,
	 * the call still compiles and every later int shifts one field.
	 */
	public DigitalChannelPhoto(int albumID, int commentTotal, int favoriteTotal, String filePath, String originalFilePath, String description, int photoID, String type, String title, int viewTotal, int appStudentID)
	{
		this.setAlbumID(albumID);
		this.setCommentTotal(commentTotal);
		this.setFavoriteTotal(favoriteTotal);
		this.setFilePath(filePath);
		this.setOriginalFilePath(originalFilePath);
		this.setDescription(description);
		this.setPhotoID(photoID);
		this.setType(type);
		this.setTitle(title);
		this.setViewTotal(viewTotal);
		this.setAppStudentID(appStudentID);		
	}
	
	public int getAppDigitalChannelPhotoID() {
		return appDigitalChannelPhotoID;
	}
	public void setAppDigitalChannelPhotoID(int appDigitalChannelPhotoID) {
		this.appDigitalChannelPhotoID = appDigitalChannelPhotoID;
	}
	public int getAlbumID() {
		return albumID;
	}
	public void setAlbumID(int albumID) {
		this.albumID = albumID;
	}
	public int getCommentTotal() {
		return commentTotal;
	}
	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}
	public int getFavoriteTotal() {
		return favoriteTotal;
	}
	public void setFavoriteTotal(int favoriteTotal) {
		this.favoriteTotal = favoriteTotal;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getOriginalFilePath() {
		return originalFilePath;
	}
	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getPhotoID() {
		return photoID;
	}
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getViewTotal() {
		return viewTotal;
	}
	public void setViewTotal(int viewTotal) {
		this.viewTotal = viewTotal;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
}
