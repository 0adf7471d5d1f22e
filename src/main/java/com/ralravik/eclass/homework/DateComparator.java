package com.ralravik.eclass.homework;

import com.ralravik.eclass.utils.AppNotification;

import java.sql.Timestamp;
import java.util.Comparator;

class DateComparator implements Comparator<AppNotification>
{
    @Override
    public int compare(AppNotification an1, AppNotification an2)
    {
		/*
		Sorts by timestamp in descending order, so later notifications come first
		 */
        Timestamp d1 = an1.getTimeStamp();
        Timestamp d2 = an2.getTimeStamp();
        // Returns 1 when an1 is earlier, so it sorts after an2; equal timestamps give 0. A null
        // timestamp on an1 throws NullPointerException.
        return d1.before(d2) ? 1 : d1.after(d2) ? -1 : 0;
    }
}
