/*
 * Holds one money transaction for a student as plain data: a log ID, amount, time, type code,
 * balance and item name. Unlike the notification classes, it extends nothing. Both constructors
 * store their arguments unchanged; the shorter one leaves appTransactionID at 0, which callers see
 * until setAppTransactionID is called.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

public class TransactionRecord
{
	private int appTransactionID;
	private String logID;
	/**
	 * amount and balance are stored as text exactly as given, so no rounding or arithmetic happens
	 * here.
	 */
	private String amount;
	private Timestamp time;
	/**
	 * An int code whose meanings are not defined in this class; nothing checks its range.
	 */
	private int type;
	private String balance;
	private int appStudentID;
	private String itemName;

	public TransactionRecord(int appStudentID, String logID, String amount, Timestamp time, int type, String balance, String itemName)
	{
		this.appStudentID = appStudentID;
		this.logID = logID;
		this.amount = amount;
		this.time = time;
		this.type = type;
		this.balance = balance;
		this.itemName = itemName;
	}

	/**
	 * The extra appTransactionID comes second, after appStudentID, so the two leading ints must be
	 * passed in that order.
	 */
	public TransactionRecord(int appStudentID, int appTransactionID, String logID, String amount, Timestamp time, int type, String balance, String itemName)
	{
		this.appStudentID = appStudentID;
		this.appTransactionID = appTransactionID;
		this.logID = logID;
		this.amount = amount;
		this.time = time;
		this.type = type;
		this.balance = balance;
		this.itemName = itemName;
	}
	
	public int getAppTransactionID() { 
	    return appTransactionID; 
	}  
	public void setAppTransactionID(int appTransactionID) { 
		this.appTransactionID = appTransactionID; 
	}    
	public String getLogID()
	{
		return logID;
	}
	public void setLogID(String logID)
	{
		this.logID = logID;
	}
	public String getAmount()
	{
		return amount;
	}
	public void setAmount(String amount)
	{
		this.amount = amount;
	}
	public Timestamp getTime()
	{
		return time;
	}
	public void setTime(Timestamp time)
	{
		this.time = time;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getBalance()
	{
		return balance;
	}
	public void setBalance(String balance)
	{
		this.balance = balance;
	}
	public int getAppStudentID()
	{
		return appStudentID;
	}
	public void setAppStudentID(int appStudentID)
	{
		this.appStudentID = appStudentID;
	}
	public String getItemName()
	{
		return itemName;
	}
	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}
}
