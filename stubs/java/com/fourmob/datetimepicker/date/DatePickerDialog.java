// Stand-in for the flavienlaurent date picker (com.github.flavienlaurent.datetimepicker,
// com.fourmob.datetimepicker.date.DatePickerDialog). The real library is built on the old support
// library (android.support.v4.app.DialogFragment), which this androidx app can't put beside
// androidx; so this is an androidx DialogFragment that shows the platform's DatePicker (through
// android.app.DatePickerDialog), with only the members the app's date screens call.
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    /** Told the chosen date; month is 0-based, as in Calendar. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    private OnDateSetListener onDateSetListener;
    private int year;
    private int month;
    private int day;
    private int minYear = 1900;
    private int maxYear = 2100;
    private boolean vibrate = true;
    private boolean closeOnSingleTapDay;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        return newInstance(listener, year, month, day, true);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = listener;
        // Out-of-range days roll over as in Calendar (e.g. day 32 of January is 1 February).
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        dialog.year = calendar.get(Calendar.YEAR);
        dialog.month = calendar.get(Calendar.MONTH);
        dialog.day = calendar.get(Calendar.DAY_OF_MONTH);
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

    /** The years the picker offers, first to last. */
    public void setYearRange(int minYear, int maxYear) {
        if (maxYear <= minYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    /** Selects the given day (month 0-based), also in the picker when it shows. */
    public void onDayOfMonthSelected(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (getDialog() instanceof android.app.DatePickerDialog) {
            ((android.app.DatePickerDialog) getDialog()).updateDate(year, month, day);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            day = savedInstanceState.getInt("day");
            minYear = savedInstanceState.getInt("year_start");
            maxYear = savedInstanceState.getInt("year_end");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
        outState.putInt("year_start", minYear);
        outState.putInt("year_end", maxYear);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireActivity(),
                (view, y, m, d) -> dateSet(y, m, d), year, month, day);
        DatePicker picker = dialog.getDatePicker();
        Calendar bound = Calendar.getInstance();
        bound.clear();
        bound.set(minYear, Calendar.JANUARY, 1);
        picker.setMinDate(bound.getTimeInMillis());
        bound.set(maxYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(bound.getTimeInMillis());
        picker.setOnDateChangedListener((view, y, m, d) -> {
            if (vibrate) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            if (closeOnSingleTapDay) {
                dateSet(y, m, d);
                dismiss();
            }
        });
        return dialog;
    }

    private void dateSet(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, y, m, d);
        }
    }
}
