/*
 * Writes a date picked in the dialog back into the HomeworkFragment, updates the matching label
 * and asks the fragment to reload when the range passes isValidRange. Mode 0 updates the from-date
 * state and view, and any other mode updates the to-date ones. Either way the year, month and day
 * fields are kept in step with the yyyy-MM-dd string.
 */
package com.ralravik.eclass.homework;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;


import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final View.OnClickListener listener;
    public final int mode;

    /**
     * listener must be a DateFieldClickListener, because onDateSet casts it to reach the fragment;
     * any other listener type throws ClassCastException there.
     */
    public DatePickerListener(View.OnClickListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        switch (mode) {
            case 0:
                DateFieldClickListener fromListener = (DateFieldClickListener) listener;
                HomeworkFragment fragment = fromListener.fragment;
                fragment.fromYear = year;
                fragment.fromMonth = month;
                fragment.fromDay = day;
                Calendar cal = Calendar.getInstance();
                // Calendar.set takes the zero-based month the picker supplies, so month 0 with day
                // 5 formats as yyyy-01-05. The time of day left over from getInstance never
                // reaches the date-only pattern.
                cal.set(year, month, day);
                fragment.fromDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                String dateStr = fragment.formatDateLabel(fragment.fromDate);
                fragment.fromDateView.setText(dateStr);
                // The new date is stored and shown before validation. A pick that fails
                // isValidRange therefore stays in the fields with its label coloured, and only the
                // refresh is skipped.
                if (HomeworkFragment.isValidRange(fragment, fragment.fromDateView)) {
                    fragment.onRefresh();
                }
                break;
            default:
                DateFieldClickListener toListener = (DateFieldClickListener) listener;
                HomeworkFragment fragment2 = toListener.fragment;
                fragment2.toYear = year;
                fragment2.toMonth = month;
                fragment2.toDay = day;
                Calendar cal2 = Calendar.getInstance();
                cal2.set(year, month, day);
                fragment2.toDate = new SimpleDateFormat("yyyy-MM-dd").format(cal2.getTime());
                String dateStr2 = fragment2.formatDateLabel(fragment2.toDate);
                fragment2.toDateView.setText(dateStr2);
                if (HomeworkFragment.isValidRange(fragment2, fragment2.toDateView)) {
                    fragment2.onRefresh();
                }
                break;
        }

    }
}
