/*
 * Supplies a pager of month pages, each a RidingRecordFragment whose arguments carry a year, a
 * 1-based month and the parent's account and student IDs. getItem and getPageTitle map a position
 * to the same month, counted from the calendar snapshot taken at construction. Position 6 is the
 * current month, and positions 0 to 12 cover six months on either side of it.
 */
package com.ralravik.eclass.eschoolbus;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Calendar;

public final class MonthPagerAdapter extends FragmentPagerAdapter {

    public final Calendar c;
    public final PassengerRecordFragment parent;
    // Constructor.
    public MonthPagerAdapter(PassengerRecordFragment fragment, FragmentManager fm) {
        super(fm,0);
        this.parent = fragment;
        // Taken once, so the pages stay fixed to the month the adapter was built in, even if a
        // month boundary passes while it is alive.
        this.c = Calendar.getInstance();

    }


    @Override
    public Fragment getItem(int position) {
        // Calculate the month and year.
        int displayedYear = 0;
        int displayedMonth = 0;
        int offset = position - 5;
        displayedYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding an offset of position minus 5 gives a 1-based
        // month. In March (MONTH 2), position 6 gives 3, and position 0 gives -3, which the loop
        // wraps to 9 of the previous year.
        displayedMonth = c.get(Calendar.MONTH) + offset;
        // Wrap around the years.
        while (displayedMonth <= 0 || displayedMonth > 12) {
            // At the other end, in December (MONTH 11) position 12 gives 18, which wraps once to 6
            // of the next year.
            if (displayedMonth <= 0) {
                displayedYear--;
                displayedMonth += 12;
            } else if (displayedMonth > 12) {
                displayedYear++;
                displayedMonth -= 12;
            }
        }
        Fragment f = new RidingRecordFragment();
        Bundle args = new Bundle();
        args.putInt("Year", displayedYear);
        args.putInt("Month", displayedMonth);
        // Read from the parent at page creation, so the parent's onCreate must already have set
        // these IDs.
        args.putInt("AppAccountID", parent.accountId);
        args.putInt("AppStudentID", parent.studentId);
        f.setArguments(args);

        return f;
    }

    /**
     * Thirteen pages. With the current month at position 6, that leaves six earlier and six later
     * months.
     */
    @Override
    public int getCount() {
        // The item count is the amount of:
        // * backward months
        // * one month for current month
        // * forward months
        return 5 + 1 + 7;
    }

    /**
     * Repeats getItem's position-to-month arithmetic, so a page's title always names the month
     * that page loads.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        int offset = position - 5;
        int displayedMonth = c.get(Calendar.MONTH) + offset;
        int displayedYear = c.get(Calendar.YEAR);
        // Wrap around the years.
        while (displayedMonth <= 0 || displayedMonth > 12) {
            if (displayedMonth <= 0) {
                displayedYear--;
                displayedMonth += 12;
            } else if (displayedMonth > 12) {
                displayedYear++;
                displayedMonth -= 12;
            }
        }
        String pageTitle;
        // Months below 10 get a leading zero, so a title reads year, yearLabel, two-digit month,
        // monthLabel. The labels are static fields filled in the parent's onCreate.
        if (displayedMonth > 9)
            pageTitle = displayedYear+ parent.yearLabel + displayedMonth + parent.monthLabel;
        else
            pageTitle = displayedYear + parent.yearLabel+"0" + displayedMonth + parent.monthLabel;

        return pageTitle;
    }
}
