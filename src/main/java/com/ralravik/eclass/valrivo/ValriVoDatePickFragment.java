/*
 * Edits a start and end date held as dash-separated year, month and day strings. onCreate copies
 * the dates and CURRENT from the arguments into static fields and builds one picker per date.
 * Tapping a date field opens its picker, and onDateSet writes the pick back to the static string
 * and the field. Submit goes back only when isDateValid accepts the range, while cancel first
 * restores the original strings. The static onBackPressed reads those same static fields to build
 * the next ValriVoFragment, so they carry the result past this instance.
 */
package com.ralravik.eclass.valrivo;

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

public class ValriVoDatePickFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

	private static final String DATEPICKER_START_TAG = "start_date_picker";
	private static final String DATEPICKER_END_TAG = "end_date_picker";
	private DatePickerDialog startDatePickerDialog;
	private DatePickerDialog endDatePickerDialog;
	private Calendar mCalendar;
	private View fragmentView;
	private int[] dialogDateItems;
	private TextView valrivo_get_start_date, valrivo_get_end_date;
	/**
	 * Static so the static onBackPressed can read them without an instance; each new instance
	 * overwrites them in onCreate.
	 */
	private static String startDateString, endDateString;
	/**
	 * The dates received on entry, used by cancel to undo any picks.
	 */
	private static String originalStartDateString, originalEndDateString;
	private MyApplication myApplication;
	/**
	 * Passed through unchanged into the next ValriVoFragment's arguments.
	 */
	private static int CURRENT;
	private Button valrivo_pick_date_cancel, valrivo_pick_date_submit;
	private MyApplication applicationContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//get variables form last fragment
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("valrivo_date_pick");
		Bundle bundle = getArguments();
		// Both strings must be non-null and split by "-" into at least year, month and day
		// numbers, or parseDateString below throws.
		startDateString = bundle.getString("StartDateString");
		endDateString = bundle.getString("EndDateString");
		originalStartDateString = startDateString;
		originalEndDateString = endDateString;
		CURRENT = bundle.getInt("CURRENT");
		GlobalFunction.showLog("i", "DATEPICK", "ValriVoDatePickFragment CURRENT IS" + CURRENT);
		mCalendar = Calendar.getInstance();
		//set up data pickers
		dialogDateItems = parseDateString(startDateString);
		// The picker month is 0-based, so a stored month 3 becomes 2; onDateSet adds the 1 back.
		startDatePickerDialog = DatePickerDialog.newInstance(this, dialogDateItems[0], dialogDateItems[1] - 1, dialogDateItems[2], true);
		dialogDateItems = parseDateString(endDateString);
		endDatePickerDialog = DatePickerDialog.newInstance(this, dialogDateItems[0], dialogDateItems[1] - 1, dialogDateItems[2], true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.valrivo_date_pick_form, null);
		//find views
		valrivo_get_start_date = (TextView) fragmentView.findViewById(R.id.valrivo_get_start_date);
		valrivo_get_end_date = (TextView) fragmentView.findViewById(R.id.valrivo_get_end_date);
		valrivo_pick_date_cancel = (Button) fragmentView.findViewById(R.id.valrivo_pick_date_cancel);
		valrivo_pick_date_submit = (Button) fragmentView.findViewById(R.id.valrivo_pick_date_submit);
		//set text
		valrivo_get_start_date.setText(startDateString);
		valrivo_get_end_date.setText(endDateString);
		//set onclick listener
		valrivo_get_start_date.setOnClickListener(this);
		valrivo_get_end_date.setOnClickListener(this);
		valrivo_pick_date_cancel.setOnClickListener(this);
		valrivo_pick_date_submit.setOnClickListener(this);
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.valrivo_get_start_date:
			startDatePickerDialog.setVibrate(true);
			startDatePickerDialog.setCloseOnSingleTapDay(false);
			// Only the current year and the next one can be picked, based on the time mCalendar
			// was created in onCreate.
			startDatePickerDialog.setYearRange(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.YEAR) + 1);
			startDatePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_START_TAG);
			break;
		case R.id.valrivo_get_end_date:
			endDatePickerDialog.setVibrate(true);
			endDatePickerDialog.setCloseOnSingleTapDay(false);
			endDatePickerDialog.setYearRange(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.YEAR) + 1);
			endDatePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_END_TAG);
			break;
		case R.id.valrivo_pick_date_cancel:
			//put original date back field
			startDateString = originalStartDateString;
			endDateString = originalEndDateString;
			getActivity().onBackPressed();
			break;
		case R.id.valrivo_pick_date_submit:
			// An invalid range shows a toast from isDateValid and keeps the form open.
			if (isDateValid()) {
				getActivity().onBackPressed();
			}
			break;
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// the month of DatePickerDialog is 0 based, need to plus 1
		if (datePickerDialog == startDatePickerDialog) {
			// Month 2 and day 7 become the year followed by "-03-07", the dash format that
			// parseDateString and isDateValid split.
			startDateString = year + niceMonthAndDay(month + 1) + niceMonthAndDay(day);
			valrivo_get_start_date.setText(startDateString);
		}
		if (datePickerDialog == endDatePickerDialog) {
			endDateString = year + niceMonthAndDay(month + 1) + niceMonthAndDay(day);
			valrivo_get_end_date.setText(endDateString);
		}
	}

	private String niceMonthAndDay(int number) {
		// Adds the leading dash and pads single digits: 7 gives "-07", 12 gives "-12".
		return (number < 10) ? "-0" + number : "-" + number;
	}

	/**
	 * Expects at least three dash-separated integer parts; callers read indices 0 to 2 with no
	 * length check.
	 */
	private int[] parseDateString(String dateString) {
		String[] dialogDateStrings = dateString.split("-");
		int[] dialogDateItems = new int[dialogDateStrings.length];
		for (int i = 0; i < dialogDateStrings.length; i++) {
			dialogDateItems[i] = Integer.parseInt(dialogDateStrings[i].trim());
		}
		return dialogDateItems;
	}

	//check if input duration is valid, and display toast if invalid
	private boolean isDateValid() {
		boolean dateValid = true;

		String[] valrivoStartDateItemsString = startDateString.split("-");
		int[] valrivoStartDateItems = new int[valrivoStartDateItemsString.length];
		String dateErrorMessage = "";

		for (int i = 0; i < valrivoStartDateItemsString.length; i++) {
			valrivoStartDateItems[i] = Integer.parseInt(valrivoStartDateItemsString[i].trim());
		}
		int start_year = valrivoStartDateItems[0];
		int start_month = valrivoStartDateItems[1];
		int start_date = valrivoStartDateItems[2];

		String[] valrivoEndDateItemsString = endDateString.split("-");
		int[] valrivoEndDateItems = new int[valrivoEndDateItemsString.length];
		for (int i = 0; i < valrivoEndDateItemsString.length; i++) {
			valrivoEndDateItems[i] = Integer.parseInt(valrivoEndDateItemsString[i].trim());
		}
		int end_year = valrivoEndDateItems[0];
		// Counts the end month from January of the start year so a year change folds into the
		// month gap: start month 12 with end month 1 of the next year gives end_month 13, a gap of
		// 1.
		int end_month = valrivoEndDateItems[1] + 12 * (end_year - start_year);
		int end_date = valrivoEndDateItems[2];

		//validate date range
		if (end_year - start_year < 0) {
			dateValid = false;
			dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
		} else if (end_year - start_year > 1) {
			dateValid = false;
			dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
		} else if (end_month - start_month < 0) {
			dateValid = false;
			dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
		} else if (end_month - start_month > 1) {
			dateValid = false;
			dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
		} else if ((end_month - start_month == 0) && (end_date - start_date < 0)) {
			dateValid = false;
			dateErrorMessage = applicationContext.getString(R.string.ehomework_invalid_duration);
		} else if ((end_month - start_month == 1) && (end_date - start_date > 0)) {
			dateValid = false;
			dateErrorMessage = applicationContext.getString(R.string.ehomework_duration_over_limit);
		}

		if (!dateValid)
			Toast.makeText(applicationContext, dateErrorMessage, Toast.LENGTH_LONG).show();

		return dateValid;
	}

	/**
	 * Static because it works from the static fields. It builds a new ValriVoFragment in
	 * fl_main_container instead of popping the back stack. The history dates are added only when
	 * startDateString is set; CURRENT is always added.
	 */
	public static void onBackPressed(FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ValriVoFragment valriVoFragment = new ValriVoFragment();
		//put start date string and end date string
		Bundle bundle = new Bundle();
		// endDateString is stored under this same check, so when startDateString is null neither
		// history key is set, even if an end date exists.
		if (startDateString != null) {
			bundle.putString("HistoryStartDate", startDateString);
			bundle.putString("HistoryEndDate", endDateString);
		}
		bundle.putInt("CURRENT", CURRENT);
		valriVoFragment.setArguments(bundle);
		GlobalFunction.showLog("i", "DATEPICK", "ValriVoDatePickFragment BACK CURRENT IS" + CURRENT);
		// The new fragment replaces whatever is in fl_main_container, and the transaction is not
		// added to the back stack.
		fragmentTransaction.replace(R.id.fl_main_container, valriVoFragment);
		fragmentTransaction.commit();
	}

}
