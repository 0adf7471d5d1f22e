/*
 * Models one item a student still has to pay, presented as a notification. Each constructor passes
 * the type code 4 to the parent, then copies the deadline into the inherited timestamp and the
 * item name into the inherited title before storing its own fields. The two constructors differ
 * only in outstandingPaymentID, which the shorter one leaves at 0.
 */
package com.ralravik.eclass.utils;

import java.sql.Timestamp;

public class OutstandingPayment extends AppNotification{
	private int outstandingPaymentID;
	private String paymentID;
	/**
	 * The amount is kept as the text it was given; nothing here parses, rounds or checks it.
	 */
	private String amount;
	private Timestamp paymentDeadline;
	private String itemName;
	private int appStudentID;

	public OutstandingPayment(int appStudentID, String paymentID, String amount, java.sql.Timestamp paymentDeadline,
			String itemName) {
		super(4);

		super.setTimeStamp(paymentDeadline);
		super.setNotificationTitle(itemName);

		this.appStudentID = appStudentID;
		this.paymentID = paymentID;
		this.amount = amount;
		this.paymentDeadline = paymentDeadline;
		this.itemName = itemName;
	}

	public OutstandingPayment(int appStudentID, int outstandingPaymentID, String paymentID, String amount,
			java.sql.Timestamp paymentDeadline, String itemName) {
		super(4);

		super.setTimeStamp(paymentDeadline);
		super.setNotificationTitle(itemName);

		this.appStudentID = appStudentID;
		this.outstandingPaymentID = outstandingPaymentID;
		this.paymentID = paymentID;
		this.amount = amount;
		this.paymentDeadline = paymentDeadline;
		this.itemName = itemName;
	}

	public int getOutstandingPaymentID() {
		return outstandingPaymentID;
	}

	public void setOutstandingPaymentID(int outstandingPaymentID) {
		this.outstandingPaymentID = outstandingPaymentID;
	}

	public String getPaymentID() {
		return paymentID;
	}

	public void setPaymentID(String paymentID) {
		this.paymentID = paymentID;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public Timestamp getPaymentDeadline() {
		return paymentDeadline;
	}

	/**
	 * Only this field changes; the inherited timestamp keeps the deadline copied in by the
	 * constructor, so the two can differ afterwards.
	 */
	public void setPaymentDeadline(Timestamp paymentDeadline) {
		this.paymentDeadline = paymentDeadline;
	}

	public String getItemName() {
		return itemName;
	}

	/**
	 * Like setPaymentDeadline, this leaves the inherited title as the constructor set it.
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getAppStudentID() {
		return appStudentID;
	}

	public void setAppStudentID(int appStudentID) {
		this.appStudentID = appStudentID;
	}
}
