package com.ralravik.eclass.valrivo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener{

	private DatePickerDialog.OnDateSetListener externalListener;
	private DialogInterface.OnClickListener onClickListener;
	private String dialogDate;
	private DatePickerDialog dialog;
	private boolean dateConfirmed;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Which is passed in by calling setDialogDate()
		if (dialogDate != null) {
			// dialogDate must be year-month-day with a 1-based month and at least three
			// dash-separated integers. Spaces are trimmed. Fewer parts or non-numeric parts throw.
			String[] dialogDateStrings = dialogDate.split("-");
			int[] dialogDateItems = new int[dialogDateStrings.length];
			for (int i=0; i<dialogDateStrings.length; i++) {
				dialogDateItems[i] = Integer.parseInt(dialogDateStrings[i].trim());
			}
			year = dialogDateItems[0];
			month = dialogDateItems[1]-1; // DatePicker is 0-based
			day = dialogDateItems[2];
		}
		GlobalFunction.showLog("i", "myDatePickerDialog", "onCreateDialog: year:" + year + " month:" + month + " day:" + day);
		
		// Create a new instance of DatePickerDialog and return it
		dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		//to disable calendarview
		dialog.getDatePicker().setCalendarViewShown(false);
		// These assign the positive, neutral and negative buttons. All three go to onClick here,
		// which passes "which" on to onClickListener.
		dialog.setButton(getString(R.string.ehomework_cancel), this);
		dialog.setButton3 (getString(R.string.ehomework_submit), this);
		dialog.setButton2 (getString(R.string.ehomework_confrim), this);
		return dialog;
	}

	public void setOnDateSetListener (DatePickerDialog.OnDateSetListener listener){
		externalListener = listener;
	}

	public void setOnClickListener (DialogInterface.OnClickListener listener){
		onClickListener = listener;
	}

	public void setDialogDate (String dialogDate) {
		this.dialogDate = dialogDate;
	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// month is 0-based here.
		GlobalFunction.showLog("i", "DialogFragment", "year is:" + year + " month is:" + month  + " day is" + day );

		if(externalListener != null)
			externalListener.onDateSet(view, year, month, day);
	}

	/**
	 * Every button dismisses the dialog after the external listener has run.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button carries the cancel label; the other buttons confirm the date.
		dateConfirmed = which != DialogInterface.BUTTON_POSITIVE;
		if (onClickListener != null)
			onClickListener.onClick(dialog, which);
		dialog.dismiss();
	}

	@Override
	public void onStop() {
		// Runs on the stop after a confirming button was pressed, so the date is reported once.
		// clearFocus takes up a value still being typed before the picker is read. The month passed
		// on is 0-based.
		if (externalListener != null && dateConfirmed) {
			dateConfirmed = false;
			dialog.getDatePicker().clearFocus();
			externalListener.onDateSet(dialog.getDatePicker(), dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth());
		}
		super.onStop();
	}
}
