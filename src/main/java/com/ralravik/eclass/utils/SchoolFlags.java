/*
 * Stores one key and value setting for a school code, built on AppNotification with the same type
 * code 4 that OutstandingPayment passes, though unlike it no inherited title or timestamp is set.
 * The shorter constructor leaves schoolFlagID at 0.
 */
package com.ralravik.eclass.utils;

public class SchoolFlags extends AppNotification {
    private int schoolFlagID;
	private String schoolCode;
	private String flagKey;
	/**
	 * The value is kept as text; any conversion to a number or boolean is up to the reader.
	 */
	private String flagValue;

	public SchoolFlags(String schoolCode,String flagKey,String flagValue) {
		super(4);
        this.schoolCode = schoolCode;
        this.flagKey = flagKey;
        this.flagValue = flagValue;
	}
    
    public SchoolFlags(int schoolFlagID, String schoolCode,String flagKey,String flagValue) {
		super(4);

        this.schoolFlagID = schoolFlagID;
        this.schoolCode = schoolCode;
        this.flagKey = flagKey;
        this.flagValue = flagValue;
	}

    public int getSchoolFlagID()
    {
        return schoolFlagID;
    }

    public void setSchoolFlagID(int schoolFlagID)
    {
        this.schoolFlagID = schoolFlagID;
    }
    
    public String getSchoolCode()
    {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode)
    {
        this.schoolCode = schoolCode;
    }    

    public String getFlagKey()
    {
        return flagKey;
    }

    public void setFlagKey(String flagKey)
    {
        this.flagKey = flagKey;
    }   
    
    public String getFlagValue()
    {
        return flagValue;
    }

    public void setFlagValue(String flagValue)
    {
        this.flagValue = flagValue;
    }   
}
