package app.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day comparisons for the chat and channel lists: the date headers ("Today", "Yesterday" or the
 * date) and the time formats pick their text from these.
 */
public final class DateUtils2 {

    /** The header mode the message list reads before it labels the first row. */
    public static int mode;

    private DateUtils2() {}

    /** True when both dates fall on the same calendar day; false if either is null. */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isYesterday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return isSameDay(date, calendar.getTime());
    }
}
