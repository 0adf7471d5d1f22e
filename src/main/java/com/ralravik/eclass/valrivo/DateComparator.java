/*
 * Orders notifications newest first: if an1's timestamp is earlier it returns 1, sorting an1 after
 * an2, and equal times give 0.
 */
package com.ralravik.eclass.valrivo;

import com.ralravik.eclass.utils.AppNotification;

import java.sql.Timestamp;
import java.util.Comparator;

class DateComparator implements Comparator<AppNotification> {
	@Override
   public int compare(AppNotification an1, AppNotification an2) {
        Timestamp d1 = an1.getTimeStamp();
        Timestamp d2 = an2.getTimeStamp();
        return (d1.before(d2) ? 1 : (d1.after(d2) ? -1 : 0));
    }
}
