/*
 * Wraps the platform DatePickerDialog in a DialogFragment opened at today's date and passes its
 * events to ValriVoFragment listeners: button clicks go to clickListener before the dialog is
 * dismissed, and picked dates go to dateSetListener. The caller sets both listener fields; a null
 * listener just drops its events. When the fragment stops while the dialog is hidden, the picker's
 * current date is reported once more.
 */
package app.valrivo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener
{
	public DatePickerDialog datePickerDialog;
	public ValriVoFragment dateSetListener;
	public ValriVoFragment clickListener;

	@Override

	public final android.app.Dialog onCreateDialog (Bundle savedInstanceState)
	{
		final Calendar	calendar	= Calendar.getInstance();
		final int		year		= calendar.get(Calendar.YEAR);
		final int		month		= calendar.get(Calendar.MONTH);
		final int		day			= calendar.get(Calendar.DAY_OF_MONTH);


		datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
		// Hides the calendar view so only the picker's date fields are shown.
		datePickerDialog.getDatePicker().setCalendarViewShown(false);
		// The deprecated setButton, setButton3 and setButton2 set the positive, neutral and
		// negative buttons; all three route to onClick below.
		datePickerDialog.setButton(getString(R.string.ehomework_cancel), this);
		datePickerDialog.setButton3(getString(R.string.ehomework_submit), this);
		datePickerDialog.setButton2(getString(R.string.ehomework_confrim), this);
		return datePickerDialog;
	}


	@Override

	public final void onClick (DialogInterface dialog, int which)
	{
		if (clickListener != null)
		{
			clickListener.onClick(dialog, which);
		}

		dialog.dismiss();
	}


	@Override

	public final void onDateSet (DatePicker view, int year, int month, int day)
	{


		if (dateSetListener != null)
		{
			dateSetListener.onDateSet(view, year, month, day);
		}
	}


	@Override
	public final void onStop ()
	{
		if (dateSetListener != null && datePickerDialog != null && !datePickerDialog.isShowing())
		{
			// Clearing focus commits a value still being edited in a picker field before the date
			// is read back.
			datePickerDialog.getDatePicker().clearFocus();
			dateSetListener.onDateSet(datePickerDialog.getDatePicker(), datePickerDialog.getDatePicker().getYear(), datePickerDialog.getDatePicker().getMonth(),
					datePickerDialog.getDatePicker().getDayOfMonth());
		}

		super.onStop();
	}
}
