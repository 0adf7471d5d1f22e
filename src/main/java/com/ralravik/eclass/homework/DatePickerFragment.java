package com.ralravik.eclass.homework;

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

/**
 * DialogFragment wrapping a DatePickerDialog, forwarding the date set and button click events
 * to the external listeners.
 */
@SuppressLint("NewApi")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {
    private DatePickerDialog dialog;
    private String dialogDate;
    private boolean dateConfirmed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // If a dialog date has been set, use it as the default date
        if (dialogDate != null) {
            // dialogDate must look like "yyyy-MM-dd". Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            String[] dialogDateStrings = dialogDate.split("-");
            int[] dialogDateItems = new int[dialogDateStrings.length];

            for (int i = 0; i < dialogDateStrings.length; i++) {
                dialogDateItems[i] = Integer.parseInt(dialogDateStrings[i].trim());
            }

            year = dialogDateItems[0];
            // DatePickerDialog months are 0-based, so a text month of 9 becomes 8.
            month = dialogDateItems[1] - 1;
            day = dialogDateItems[2];
        }

        GlobalFunction.showLog("i", "myDatePickerDialog", "onCreateDialog: year:" + year + " month:" + month + " day:" + day);

        // Create a new instance of DatePickerDialog and return it
        dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        dialog.getDatePicker().setCalendarViewShown(false);
        // All three buttons send their click to this fragment's onClick, which forwards the button
        // id and then dismisses.
        dialog.setButton(getString(R.string.ehomework_cancel), this);
        dialog.setButton3(getString(R.string.ehomework_submit), this);
        dialog.setButton2(getString(R.string.ehomework_confrim), this);
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener externalListener;
    private DialogInterface.OnClickListener onClickListener;
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        externalListener = listener;
    }
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setDialogDate(String dialogDate) {
        this.dialogDate = dialogDate;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        GlobalFunction.showLog("i", "DialogFragment", "year is:" + year + " month is:" + month + " day is" + day);

        // handled by the external date set listener
        if (externalListener != null)
            externalListener.onDateSet(datePicker, year, month, day);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The positive button carries the cancel label; the other buttons confirm the date.
        dateConfirmed = i != DialogInterface.BUTTON_POSITIVE;

        // handled by the external click listener
		if (onClickListener != null)
			onClickListener.onClick(dialogInterface, i);

        // Dismiss the dialog
        dialogInterface.dismiss();

    }

    @Override
    public void onStop() {

        // When the fragment stops after a confirming button was clicked, the picker's current
        // date is reported once. The month here is 0-based, as the picker gives it.
        if (externalListener != null && dateConfirmed) {
            dateConfirmed = false;
            // Clearing focus first commits any value still being typed in the picker's fields
            // before year, month and day are read.
            dialog.getDatePicker().clearFocus();
            externalListener.onDateSet(dialog.getDatePicker(), dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth());
        }
        super.onStop();
    }
}
