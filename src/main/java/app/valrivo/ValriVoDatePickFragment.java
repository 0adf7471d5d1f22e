/*
 * Lets the user choose a start and end date, each held as a year-month-day string with a one-based
 * month, and hands the pair back to the fragment tagged "ValriVoFragment". onCreate reads both
 * dates from the arguments, keeps copies for cancel and builds one picker per date. onCreateView
 * shows them and sends every click to onClick. Picks come back through onDateSet, which rewrites
 * the string and its label. Submit accepts only a range whose end is not before its start and at
 * most one month after it; otherwise it shows a toast and the screen stays open.
 */
package app.valrivo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.util.Calendar;

public class ValriVoDatePickFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener
{

	/**
	 * Current picks as year-month-day strings; the original pair is restored on cancel.
	 */
	public String startDate, endDate, originalStartDate, originalEndDate;
	public DatePickerDialog startDatePicker;
	public DatePickerDialog endDatePicker;
	/**
	 * Read once in onCreate; its year centres the one-year-either-side range both pickers offer.
	 */
	public Calendar calendar;
	public MyApplication app;

	public View rootView;
	public TextView startDateView;
	public TextView endDateView;
	public Button  cancelButton;
	public Button  submitButton;

	public ValriVoDatePickFragment ()
	{
	}

	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{


		rootView = inflater.inflate(R.layout.valrivo_date_pick_form, null);

		startDateView = (TextView) rootView.findViewById(R.id.valrivo_get_start_date);
		endDateView = (TextView) rootView.findViewById(R.id.valrivo_get_end_date);
		cancelButton = (Button)rootView.findViewById(R.id.valrivo_pick_date_cancel);
		submitButton = (Button)rootView.findViewById(R.id.valrivo_pick_date_submit);

		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.medical_caring);
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true );

		// The labels show the strings held in the fields, which are the argument dates or the
		// latest picks if the view is rebuilt.
		startDateView.setText(startDate);
		endDateView.setText(endDate);

		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);


		return rootView;

	}

	@Override
	public final void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The arguments must hold both "StartDateString" and "EndDateString" in year-month-day
		// form; a missing bundle or key fails here or in the parsing below.
		app = (MyApplication) getActivity().getApplicationContext();
		Bundle b = getArguments();
		startDate = b.getString("StartDateString");
		endDate = b.getString("EndDateString");
		originalStartDate = startDate;
		originalEndDate = endDate;

		calendar = Calendar.getInstance();

		String			datestring		= startDate;
		// Fewer than three dash-separated parts, or a part that is not a number, throws here; a
		// month part "03" parses to 3 and is passed to the picker as 2 because its months count
		// from zero.
		String[]		dateStartTokens	= datestring.split("-");
		int[]			parsedStart		= new int[dateStartTokens.length];
		for (int index = 0; index < dateStartTokens.length; index++)
		{
			parsedStart[index] = Integer.parseInt(dateStartTokens[index].trim());
		}

		startDatePicker = DatePickerDialog.newInstance(this, parsedStart[0], parsedStart[1] - 1, parsedStart[2]);


		String[]		dateEndTokens	= endDate.split("-");
		int[]			parsedEnd		= new int[dateEndTokens.length];
		for (int index = 0; index < dateEndTokens.length; index++)
		{
			parsedEnd[index] = Integer.parseInt(dateEndTokens[index].trim());
		}
		endDatePicker = DatePickerDialog.newInstance(this, parsedEnd[0], parsedEnd[1] - 1, parsedEnd[2]);




	}

	/**
	 * Chooses the prefix "-0" below 10 and "-" otherwise, which OutlinedHelpers.prefixed joins
	 * with the number so onDateSet gets a two-digit month or day.
	 */
	public static String formatDatePart (int datePart)
	{
		String formatted = datePart < 10 ? "-0" : "-";
		return OutlinedHelpers.prefixed(datePart, formatted);
	}

	@Override
	public final void onDateSet (DatePickerDialog datePicker, int year, int month, int day)
	{

		// Both pickers share this listener, so the instance that fired decides which date changes;
		// a zero-based month 0 with day 7 appends "-01-07" to the year.
		if (datePicker == startDatePicker)
		{
			startDate = year + formatDatePart(month + 1) + formatDatePart(day);
			startDateView.setText(startDate);
		}


		if (datePicker == endDatePicker)
		{
			endDate = year + formatDatePart(month + 1) + formatDatePart(day);
			endDateView.setText(endDate);
		}


	}

	@Override
	public final boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId())
		{
			// "Home button" is treated as Menu item
			case android.R.id.home:
				// The back arrow pops the back stack without writing any date to ValriVoFragment.
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onClick (View view)
	{
		switch (view.getId())
		{
			case R.id.valrivo_get_start_date:
				// Limits the years offered to the one before through the one after the year read
				// in onCreate.
				startDatePicker.setYearRange(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.YEAR) + 1);
				startDatePicker.show(getActivity().getSupportFragmentManager(), "start_date_picker");
				break;
			case R.id.valrivo_get_end_date:
				endDatePicker.setYearRange(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.YEAR) + 1);
				endDatePicker.show(getActivity().getSupportFragmentManager(), "end_date_picker");
				break;
			case R.id.valrivo_pick_date_cancel:
				// Cancel writes the original dates back onto the list fragment tagged
				// "ValriVoFragment" before going back, so any picks made here are discarded.
				startDate = originalStartDate;
				endDate = originalEndDate;

				// The fragment tagged "ValriVoFragment" must still be in the manager, or the field
				// writes below throw.
				ValriVoFragment listFragment = (ValriVoFragment) getFragmentManager().findFragmentByTag("ValriVoFragment");
				listFragment.FromDate = startDate;
				listFragment.ToDate = endDate;
				getActivity().onBackPressed();
				break;
			case R.id.valrivo_pick_date_submit:
				// The strings are parsed again; the months stay one-based here because only their
				// differences are compared.
				String[] dateStartTokens = startDate.split("-");
				int[] parsedStart = new int[dateStartTokens.length];
				for (int index = 0; index < dateStartTokens.length; index++)
				{
					parsedStart[index] = Integer.parseInt(dateStartTokens[index].trim());
				}
				int yearStart = parsedStart[0];
				int monthStart = parsedStart[1];
				int dayStart = parsedStart[2];

				String[] dateEndTokens = endDate.split("-");
				int[] parsedEnd = new int[dateEndTokens.length];
				for (int index = 0; index < dateEndTokens.length; index++)
				{
					parsedEnd[index] = Integer.parseInt(dateEndTokens[index].trim());
				}
				int yearEnd = parsedEnd[0];
				int monthEnd = parsedEnd[1];
				int dayEnd = parsedEnd[2];

				int msgFlag = 0;
				String msg = "";

				// check the correctness of start and end date
				int yearDiff = yearEnd - yearStart;
				// The limit counts calendar months, not days: the end may be up to one month after
				// the start on the same or an earlier day. Start month 3 day 10 with end month 4
				// day 10 gives monthDiff 1 and dayDiff 0 and passes, while end day 11 is over the
				// limit.
				if (yearDiff < 0) {
					msgFlag = 1;
					msg = app.getString(R.string.ehomework_invalid_duration);
				} else if (yearDiff > 0 && yearDiff * 12 + monthEnd - monthStart > 1) {
					msgFlag = 1;
					msg = app.getString(R.string.ehomework_duration_over_limit);
				} else {
					int monthDiff = yearDiff * 12 + monthEnd - monthStart;
					if (monthDiff < 0) {
						msgFlag = 1;
						msg = app.getString(R.string.ehomework_invalid_duration);
					} else if (monthDiff > 1) {
						msgFlag = 1;
						msg = app.getString(R.string.ehomework_duration_over_limit);

					} else if (monthDiff == 0) {
						// Within one month only an end day before the start day is rejected; equal
						// days give a single-day range.
						int dayDiff = dayEnd - dayStart;
						if (dayDiff < 0) {
							msgFlag = 1;
							msg = app.getString(R.string.ehomework_invalid_duration);
						}
					} else if (monthDiff == 1){
						int dayDiff = dayEnd - dayStart;
						if (dayDiff > 0) {
							msgFlag = 1;
							msg = app.getString(R.string.ehomework_duration_over_limit);
						}
					}
				}


				// Valid dates are written to the list fragment and the screen closes; invalid ones
				// leave the user here to correct them.
				if(msgFlag == 1){
					Toast.makeText(app, msg,Toast.LENGTH_LONG).show();
				}else{
					ValriVoFragment listFragment2 = (ValriVoFragment) getFragmentManager().findFragmentByTag("ValriVoFragment");
					listFragment2.FromDate = startDate;
					listFragment2.ToDate = endDate;
					getActivity().onBackPressed();
				}
				break;
		}
	}
}
