package app.calendar;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralravik.eclass.calendar.CalendarFragment;

import java.util.Calendar;

/**
 * Pager of 24 month pages; page 12 is the current month. A new adapter builds its pages afresh
 * (saved page state is not restored), so the calendar's refresh reloads every month.
 */
public final class MonthPagerAdapter extends FragmentStatePagerAdapter {
    public MonthPagerAdapter(FragmentManager fragmentManager, int n) {
        super(fragmentManager, n);
    }

    @Override
    public final int getCount() {
        // Must match the 24-month window that getItem and getPageTitle compute.
        return 24;
    }

    @Override
    public final Fragment getItem(int n) {
        // Pages cover the 12 months before the current month up to 11 months after it
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based. The loop below wraps it into 0..11 and moves the year to
        // match: for March (2) and page 0, 2 + 0 - 12 = -10, which wraps to 2 of the previous
        // year.
        int n2 = calendar.get(Calendar.MONTH) + n - 12;
        int n3 = calendar.get(Calendar.YEAR);
        while (n2 < 0 || n2 > 11) {
            if (n2 < 0) {
                --n3;
                n2 += 12;
                continue;
            }
            if (n2 <= 11) continue;
            n2 -= 12;
            ++n3;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("year", n3);
        bundle.putInt("month", n2);
        bundle.putInt("AppStudentID", CalendarFragment.studentId);
        bundle.putInt("Item", n);
        MonthFragment monthFragment = new MonthFragment();
        monthFragment.setArguments(bundle);
        return monthFragment;
    }

    @Override
    public final CharSequence getPageTitle(int n) {
        Calendar calendar = Calendar.getInstance();
        // Uses one-based months, hence 11 instead of 12, so titles line up with getItem: for March
        // and page 12, 2 + 12 - 11 = 3.
        int n2 = calendar.get(Calendar.MONTH) + n - 11;
        int n3 = calendar.get(Calendar.YEAR);
        while (n2 <= 0 || n2 > 12) {
            if (n2 <= 0) {
                --n3;
                n2 += 12;
                continue;
            }
            if (n2 <= 12) continue;
            n2 -= 12;
            ++n3;
        }
        // Months below 10 get a leading zero, so the title always has a two-digit month.
        if (n2 > 9) {
            return n3 + CalendarFragment.yearLabel + n2 + CalendarFragment.monthLabel;
        }
        return n3 + CalendarFragment.yearLabel + "0" + n2 + CalendarFragment.monthLabel;
    }

    // Saved page state is deliberately not restored
    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }
}
