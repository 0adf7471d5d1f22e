/*
 * A plain holder for one school's six string fields. All are set by the constructor, and each can
 * be replaced through its setter. Because every parameter is a String, callers must pass them in
 * the exact constructor order. Swapped arguments, such as English and Chinese names, still compile
 * and end up stored in the wrong fields.
 */
package com.ralravik.eclass.utils;

/**
 * One school of the central school list: SchoolCode, NameEn, NameCh, SchoolType, Region and
 * IntranetURL (the school's site; its web service is at eclassappapi/index.php under it).
 */
public class School {
	// School private variables (attributes)
	private String schoolCode;
	/**
	 * The English and Chinese names are kept separately. Nothing here picks one by language.
	 */
	private String schoolEnglishName;
	private String schoolChineseName;
	private String schoolType;
	private String region;
	private String intranetURL;

	/**
	 * The order is code, English name, Chinese name, type, region, intranet URL. Each value is
	 * stored exactly as given, with no checks.
	 */
	public School(String schoolCode, String schoolEnglishName, String schoolChineseName, String schoolType, String region, String intranetURL) {
		this.schoolCode = schoolCode;
		this.schoolEnglishName = schoolEnglishName;
		this.schoolChineseName = schoolChineseName;
		this.schoolType = schoolType;
		this.region = region;
		this.intranetURL = intranetURL;
	}

	public String getSchoolCode() {
		return schoolCode;
	}
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
	public String getSchoolEnglishName() {
		return schoolEnglishName;
	}
	public void setSchoolEnglishName(String schoolEnglishName) {
		this.schoolEnglishName = schoolEnglishName;
	}
	public String getSchoolChineseName() {
		return schoolChineseName;
	}
	public void setSchoolChineseName(String schoolChineseName) {
		this.schoolChineseName = schoolChineseName;
	}
	public String getSchoolType() {
		return schoolType;
	}
	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getIntranetURL() {
		return intranetURL;
	}
	public void setIntranetURL(String intranetURL) {
		this.intranetURL = intranetURL;
	}
}
