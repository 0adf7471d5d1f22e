package com.ralravik.eclass.homework;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Lets the user pick a start and end date as "yyyy-MM-dd" strings and checks that the range is at
 * most about one month.
 */
public class EHomeworkDatePickFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private View fragmentView;
    private TextView ehomework_get_start_date;
    private TextView ehomework_get_end_date;
    private Button homework_pick_date_cancel;
    private Button homework_pick_date_submit;
    private MyApplication myApplication;
    private DatePickerDialog startDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private Calendar mCalendar;

    // History Data
    private static String startDateString;
    private static String endDateString;
    private static String originalStartDateString;
    private static String originalEndDateString;
    private static int CURRENT;
    private MyApplication applicationContext;

    private static final String DATEPICKER_START_TAG = "start_date_picker";
    private static final String DATEPICKER_END_TAG = "end_date_picker";

    private int[] dialogDateItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = (MyApplication) getActivity().getApplicationContext();
        applicationContext.setFragmentTag("ehomework_date_pick");


        Bundle bundle = getArguments();

        // The arguments must hold both dates in "yyyy-MM-dd" form. A null or malformed string
        // makes parseDateString throw, and a missing bundle throws NullPointerException.
        startDateString = bundle.getString("StartDateString");
        endDateString = bundle.getString("EndDateString");
        originalStartDateString = startDateString;
        originalEndDateString = endDateString;
        CURRENT = bundle.getInt("CURRENT");
        GlobalFunction.showLog("i","DATEPICK","EHomeworkDatePickFragment CURRENT IS" + CURRENT);
        mCalendar = Calendar.getInstance();

        // Start Date DateTimePicker
        dialogDateItems = parseDateString(startDateString);

        // The picker takes a 0-based month, hence the -1. dialogDateItems is overwritten just
        // below for the end date.
        startDatePickerDialog = DatePickerDialog.newInstance(this, dialogDateItems[0], dialogDateItems[1] - 1, dialogDateItems[2], true);
        // End Date DateTimePicker
        dialogDateItems = parseDateString(endDateString);
        endDatePickerDialog = DatePickerDialog.newInstance(this, dialogDateItems[0], dialogDateItems[1] - 1, dialogDateItems[2], true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.ehomework_date_pick_form, null);
        ehomework_get_start_date = (TextView) fragmentView.findViewById(R.id.ehomework_get_start_date);
        ehomework_get_end_date = (TextView) fragmentView.findViewById(R.id.ehomework_get_end_date);
        homework_pick_date_cancel = (Button) fragmentView.findViewById(R.id.homework_pick_date_cancel);
        homework_pick_date_submit = (Button) fragmentView.findViewById(R.id.homework_pick_date_submit);


        ehomework_get_start_date.setText(startDateString);
        ehomework_get_end_date.setText(endDateString);

        // Set this fragment as the OnClickListener of each view
        ehomework_get_start_date.setOnClickListener(this);
        ehomework_get_end_date.setOnClickListener(this);
        homework_pick_date_cancel.setOnClickListener(this);
        homework_pick_date_submit.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ehomework_get_start_date:
                startDatePickerDialog.setVibrate(true);
                startDatePickerDialog.setCloseOnSingleTapDay(false);
                // Only the year before through the year after the current one can be picked, with
                // the current year taken when onCreate ran. A year Y gives Y-1 to Y+1.
                startDatePickerDialog.setYearRange(mCalendar.get(Calendar.YEAR) - 1, mCalendar.get(Calendar.YEAR) + 1);
                startDatePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_START_TAG);
                break;
            case R.id.ehomework_get_end_date:
                endDatePickerDialog.setVibrate(true);
                endDatePickerDialog.setCloseOnSingleTapDay(false);
                endDatePickerDialog.setYearRange(mCalendar.get(Calendar.YEAR) - 1, mCalendar.get(Calendar.YEAR) + 1);
                endDatePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_END_TAG);
                break;
            case R.id.homework_pick_date_cancel:
                // Cancel restores the dates this fragment was opened with, so the static
                // onBackPressed passes back an unchanged range.
                startDateString = originalStartDateString;
                endDateString = originalEndDateString;
                getActivity().onBackPressed();
                break;
            case R.id.homework_pick_date_submit:
                // Submit leaves only for a valid range. Otherwise isDateValid shows a toast and
                // the screen stays.
                if (isDateValid()) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        /**
         * It will check the instance comparing instance of the startDateTimePicker and endDateTimePicker
         * Then it will set the text to the corresponding TextView
         */
        if (datePickerDialog == startDatePickerDialog) {
            // The picker month is 0-based, so add 1. Month index 0 and day 7 give "-01-07" after
            // the year.
            startDateString = year + niceMonthAndDay(month + 1) + niceMonthAndDay(day);
            ehomework_get_start_date.setText(startDateString);
        }
        // Dialogs are matched by identity. A dialog that is neither of the two fields is ignored.
        if (datePickerDialog == endDatePickerDialog) {
            endDateString = year + niceMonthAndDay(month + 1) + niceMonthAndDay(day);
            ehomework_get_end_date.setText(endDateString);
        }
    }

    /**
     * Pads to two digits after a hyphen. 9 gives "-09" and 12 gives "-12".
     */
    private String niceMonthAndDay(int number) {
        if (number < 10)
            // prefixes a hyphen and pads single digits with a leading zero
            return ("-" + "0" + number);
        else
            return ("-" + number);
    }

    /**
     * Splits on "-" and parses every part. A null string throws NullPointerException and a
     * non-numeric part throws NumberFormatException. Callers read indices 0 to 2, so at least
     * three parts are needed.
     */
    private int[] parseDateString(String dateString) {
        String[] dialogDateStrings = dateString.split("-");
        int[] dialogDateItems = new int[dialogDateStrings.length];

        for (int i = 0; i < dialogDateStrings.length; i++) {
            dialogDateItems[i] = Integer.parseInt(dialogDateStrings[i].trim());
        }
        return dialogDateItems;
    }

    /**
     * Compares the Year / Month / Day of the Start Date and End Date
     *
     * @return true/false, the Date are valid  or not
     */
    private boolean isDateValid() {
        boolean dateValid = true;
        // For start date
        String[] homeworkStartDateItemsString = startDateString.split("-");
        int[] homeworkStartDateItems = new int[homeworkStartDateItemsString.length];
        String dateErrorMessage = "";

        for (int i = 0; i < homeworkStartDateItemsString.length; i++) {
            homeworkStartDateItems[i] = Integer.parseInt(homeworkStartDateItemsString[i].trim());
        }

        int start_year = homeworkStartDateItems[0];
        int start_month = homeworkStartDateItems[1];
        int start_date = homeworkStartDateItems[2];

        // For end date
        String[] homeworkEndDateItemsString = endDateString.split("-");
        int[] homeworkEndDateItems = new int[homeworkStartDateItemsString.length];

        for (int i = 0; i < homeworkEndDateItemsString.length; i++) {
            homeworkEndDateItems[i] = Integer.parseInt(homeworkEndDateItemsString[i].trim());
        }

        int end_year = homeworkEndDateItems[0];
        // Counted on from the start year, so December to January is one month.
        int end_month = homeworkEndDateItems[1] + 12 * (end_year - start_year);
        int end_date = homeworkEndDateItems[2];

        // Allowed: end not before start, and at most one month later with an end day no greater
        // than the start day. For a start of 03-15, 04-15 passes, 04-16 is over the limit and 03-14
        // is invalid; 12-20 to 01-05 of the next year passes.
        if (end_year - start_year < 0) {
            // Start year is later than end year
            dateValid = false;
            dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
        } else if (end_year - start_year > 0 && end_month - start_month > 1) {
            // End year is later than start year
            dateValid = false;
            dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
        } else if (end_month - start_month < 0) {
            // Start month is later than end month
            dateValid = false;
            dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
        } else if (end_month - start_month > 1) {
            // If the difference of two months is over 1 in the same year
            dateValid = false;
            dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
        } else if ((end_month - start_month == 0) && end_date - start_date < 0) {
            dateValid = false;
            dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
        } else if ((end_month - start_month == 1) && end_date - start_date > 0) {
            // If the difference of days is over 1 month length, for example, Sep 01 to Oct 05
            dateValid = false;
            dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
        }

        if (!dateValid) {
            Toast.makeText(applicationContext, dateErrorMessage, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a new HomeworkFragment from the static range and tab. These hold whatever the last
     * instance left, such as restored originals after cancel or picked dates after submit.
     */
    public static void onBackPressed(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        HomeworkFragment homeworkFragment = new HomeworkFragment();

        Bundle bundle = new Bundle();
        // If startDateString is null, it means that history date has not been previously set, just pass current to the HomeworkFragment
        if (startDateString != null) {
            // Pass the History Date to the HomeworkFragment
            bundle.putString("HistoryStartDate", startDateString);
            bundle.putString("HistoryEndDate", endDateString);
        }

        // Pass the Current tab to the HomeworkFragment
        bundle.putInt("CURRENT", CURRENT);
        homeworkFragment.setArguments(bundle);
        GlobalFunction.showLog("i","DATEPICK","EHomeworkDatePickFragment BACK CURRENT IS" + CURRENT);

        // This replaces whatever fragment is in fl_main_container.
        fragmentTransaction.replace(R.id.fl_main_container, homeworkFragment);
        fragmentTransaction.commit();


    }
}
