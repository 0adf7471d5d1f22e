/*
 * Holds one photo category for a student, keyed by a String categoryID alongside an int app ID,
 * with two description strings and an album count. Both constructors assign through the setters in
 * the same order. The shorter one leaves appDigitalChannelCategoryID at 0.
 */
package com.ralravik.eclass.utils;

public class DigitalChannelCategory {
	private int appDigitalChannelCategoryID;
	private String categoryID;
	private String descriptionChi;
	private String descriptionEn;
	/**
	 * Stored as supplied; nothing here counts albums, so it can differ from how many
	 * DigitalChannelAlbum objects carry this categoryID.
	 */
	private int numOfAlbum;
	private int appStudentID;
	
	public DigitalChannelCategory(int appDigitalChannelCategoryID, String categoryID, String descriptionChi, String descriptionEn, int numOfAlbum, int appStudentID)
	{
		this.setAppDigitalChannelCategoryID(appDigitalChannelCategoryID);
		this.setCategoryID(categoryID);
		this.setDescriptionChi(descriptionChi);
		this.setDescriptionEn(descriptionEn);
		this.setNumOfAlbum(numOfAlbum);
		this.setAppStudentID(appStudentID);		
	}
	
	/**
	 * descriptionChi and descriptionEn are adjacent String parameters, so swapping them compiles
	 * without any error.
	 */
	public DigitalChannelCategory(String categoryID, String descriptionChi, String descriptionEn, int numOfAlbum, int appStudentID)
	{
		this.setCategoryID(categoryID);
		this.setDescriptionChi(descriptionChi);
		this.setDescriptionEn(descriptionEn);
		this.setNumOfAlbum(numOfAlbum);
		this.setAppStudentID(appStudentID);		
	}
	
	public int getAppDigitalChannelCategoryID() {
		return appDigitalChannelCategoryID;
	}
	public void setAppDigitalChannelCategoryID(int appDigitalChannelCategoryID) {
		this.appDigitalChannelCategoryID = appDigitalChannelCategoryID;
	}
	public String getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	public String getDescriptionChi() {
		return descriptionChi;
	}
	public void setDescriptionChi(String descriptionChi) {
		this.descriptionChi = descriptionChi;
	}
	public String getDescriptionEn() {
		return descriptionEn;
	}
	public void setDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
	}
	public int getNumOfAlbum() {
		return numOfAlbum;
	}
	public void setNumOfAlbum(int numOfAlbum) {
		this.numOfAlbum = numOfAlbum;
	}
	public int getAppStudentID() {
		return appStudentID;
	}
	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
}
