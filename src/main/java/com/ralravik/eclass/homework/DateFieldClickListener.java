/*
 * Opens a date picker seeded with the fragment's stored from-date or to-date fields and passes the
 * chosen date to a DatePickerListener that carries the same mode back. Mode 0 drives the from-date
 * field, and any other value drives the to-date field.
 */
package com.ralravik.eclass.homework;

import android.app.DatePickerDialog;
import android.view.View;

import com.ralravik.eclass.R;

public final class DateFieldClickListener implements View.OnClickListener {

    public final int mode;
    public final HomeworkFragment fragment;

    public DateFieldClickListener(HomeworkFragment homeworkFragment, int i) {
        mode = i;
        fragment = homeworkFragment;
    }

    @Override
    public final void onClick(View v) {
        // The stored month is zero-based, which is the form DatePickerDialog takes, so the fields
        // are passed as they are. Passing this lets the DatePickerListener reach the fragment
        // later.
        switch (mode) {
            case 0:
                int year = fragment.fromYear;
                int month = fragment.fromMonth;
                int day = fragment.fromDay;
                DatePickerDialog.OnDateSetListener listener = new DatePickerListener(this, 0);
                DatePickerDialog datePickerDialog = new DatePickerDialog(fragment.getActivity(), R.style.DatePickerDialogTheme, listener, year, month, day);
                datePickerDialog.show();
                break;
            default:
                int toYear = fragment.toYear;
                int toMonth = fragment.toMonth;
                int toDay = fragment.toDay;
                DatePickerDialog.OnDateSetListener toListener = new DatePickerListener(this, 1);
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(fragment.getActivity(), R.style.DatePickerDialogTheme, toListener, toYear, toMonth, toDay);
                toDatePickerDialog.show();
                break;
        }
    }
}
