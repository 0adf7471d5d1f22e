/*
 * A User of type "S" that adds class names in English and Chinese, a class number, a photo path
 * and a registration number. The constructors differ only in appStudentID, which the shorter one
 * leaves at 0, and both set the user type last, after the User constructor. getClassNameByLanguage
 * picks one of the two stored class names from the current language setting.
 */
package com.ralravik.eclass.utils;

import com.ralravik.eclass.includes.GlobalFunction;

public class Student extends User
{
	private int appStudentID;
	private int classNumber;
    private String classNameEn;
    private String classNameCh;
    private String OfficalPhotoPath;
    private String webSAMSRegNo;
        
    /**
     * classNumber directly follows the class names here, but in the longer constructor
     * appStudentID sits between classNumber and the photo path, so the two argument orders differ.
     */
    public Student(String chineseName, String englishName, int UserID, int appAccountID, String schoolCode,  String classNameEn, String classNameCh, int classNumber, String OfficalPhotoPath, String webSAMSRegNo)
    {
        super(chineseName, englishName, UserID, appAccountID, schoolCode);
		this.setClassNameEn(classNameEn);
		this.setClassNameCh(classNameCh);
        this.setClassNumber(classNumber);
		this.setOfficalPhotoPath(OfficalPhotoPath);
		this.setWebSAMSRegNo(webSAMSRegNo);
        super.setUserType("S");
	}

	public Student(String chineseName, String englishName, int UserID, int appAccountID, String schoolCode, String classNameEn, String classNameCh, int classNumber, int appStudentID, String OfficalPhotoPath, String webSAMSRegNo)
	{
		super(chineseName, englishName, UserID, appAccountID, schoolCode);
		this.setClassNameEn(classNameEn);
		this.setClassNameCh(classNameCh);
        this.setClassNumber(classNumber);
		this.setAppStudentID(appStudentID);
		this.setOfficalPhotoPath(OfficalPhotoPath);
		this.setWebSAMSRegNo(webSAMSRegNo);
		super.setUserType("S");
	}
	public int getAppStudentID() { 
	    return appStudentID; 
	}  
	public void setAppStudentID(int appStudentID) { 
		this.appStudentID = appStudentID; 
	}  	
    public int getClassNumber() { 
        return classNumber; 
    }  
    public void setClassNumber(int classNumber) { 
        this.classNumber = classNumber;  
    }    
    /**
     * Asks GlobalFunction for the language on every call and compares it case-sensitively: "en"
     * returns classNameEn, while any other value such as "zh" or "EN" returns classNameCh. A null
     * language makes the equals call throw NullPointerException.
     */
    public String getClassNameByLanguage() {
        String className = "";
        String language = GlobalFunction.getLanguage();
        if(language.equals("en"))
		{
        	className = this.getClassNameEn();
		}
		else
		{
			className = this.getClassNameCh();
		}
        return className;
    }

    public String getClassNameEn() {
        return classNameEn;
    }

    public void setClassNameEn(String classNameEn) {
        this.classNameEn = classNameEn;
    }

    public String getClassNameCh() {
        return classNameCh;
    }

    public void setClassNameCh(String classNameCh) {
        this.classNameCh = classNameCh;
    }

    public String getOfficalPhotoPath() {
		return OfficalPhotoPath;
	}

	public void setOfficalPhotoPath(String officalPhotoPath) {
		OfficalPhotoPath = officalPhotoPath;
	}
	
	public String getWebSAMSRegNo() {
		return webSAMSRegNo;
	}

	public void setWebSAMSRegNo(String webSAMSRegNo) {
		this.webSAMSRegNo = webSAMSRegNo;
	}
	
}
