/*
 * Gives localized week-day names and maps a column index of the week header to a
 * java.util.Calendar day constant, for weeks starting on Monday or Sunday. The constructor loads
 * all seven names once into an array indexed by those constants.
 */
package com.ralravik.eclass.calendar;

import android.content.Context;

import com.ralravik.eclass.R;

import java.util.Calendar;

public class DayStyle {
	
	private Context mContext;
	private String[] vecStrWeekDayNames; // indexed by the Calendar day constants (1..7), Sunday is '1'
	public DayStyle(Context context)
	{
		mContext = context;
		setVecStrWeekDayNames(getWeekDayNames(mContext));
	}

	/**
	 * iDay must be a Calendar day constant from 1 to 7; other slots of the array are null or out
	 * of range.
	 */
	public String getWeekDayName(int iDay) {
		
		return getVecStrWeekDayNames()[iDay];
	}
	
	/**
	 * With Monday first, index 0 gives 2 (Monday) and index 5 gives 7 (Saturday), while index 6
	 * would give 8 and wraps to 1 (Sunday). With Sunday first the result is index + 1, and any
	 * other first day returns -1.
	 */
	public int getWeekDay(int index, int iFirstDayOfWeek) {
		
		int iWeekDay = -1;

		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iWeekDay = index + Calendar.MONDAY;
			if (iWeekDay > 7) {
				iWeekDay = 1; // Sunday is '1', Monday is '2', etc...
			}
		}
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iWeekDay = index + Calendar.SUNDAY;
		}
		
		return iWeekDay;
		
	}

	private String[] getWeekDayNames(Context context) {
		
		// The array is larger than seven so the Calendar constants 1 to 7 can index it directly;
		// slot 0 and slots 8 and 9 stay null.
		String[] vec = new String[10];
		
		vec[Calendar.SUNDAY] = context.getResources().getString(R.string.sunday);
		vec[Calendar.MONDAY] = context.getResources().getString(R.string.monday);
		vec[Calendar.TUESDAY] = context.getResources().getString(R.string.tuesday);
		vec[Calendar.WEDNESDAY] = context.getResources().getString(R.string.wednesday);
		vec[Calendar.THURSDAY] = context.getResources().getString(R.string.thursday);
		vec[Calendar.FRIDAY] = context.getResources().getString(R.string.friday);
		vec[Calendar.SATURDAY] = context.getResources().getString(R.string.saturday);
		
		return vec;
		
	}

	public String[] getVecStrWeekDayNames() {
		return vecStrWeekDayNames;
	}

	public void setVecStrWeekDayNames(String[] vecStrWeekDayNames) {
		this.vecStrWeekDayNames = vecStrWeekDayNames;
	}

}
