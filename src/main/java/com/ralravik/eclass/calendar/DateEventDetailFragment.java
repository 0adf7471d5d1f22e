/*
 * Shows the details of one calendar event and handles the way back to the month view. onCreate
 * reads the event's title, content, date, type code, venue, nature and month from the fragment
 * arguments. It turns the type code into a display label and replaces an empty venue or nature
 * with "---". onCreateView then copies those strings into the text views of the inflated layout.
 * The static onBackPressed swaps the main container back to a CalendarFragment for the month saved
 * in onCreate, so it assumes a detail fragment has already been created.
 */
package com.ralravik.eclass.calendar;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class DateEventDetailFragment extends Fragment {
	private Bundle bundle;
	/**
	 * These display strings are filled in onCreate and copied into the layout by onCreateView,
	 * which runs after onCreate, so the empty defaults are never shown.
	 */
	private String Title = "";
	private String Content = "";
	private String Date = "";
	private String EventType = "";
	private String Venue = "";
	private String Nature = "";
	private View fragmentView;
	public ActionBar mActionBar;
	public Dialog refreshingDialog;
	/**
	 * Static, so it is shared by every instance: onBackPressed, which is also static, returns to
	 * the month of the detail fragment created most recently.
	 */
	private static int item_month_value;
	private MyApplication applicationContext;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("date_event_detail");
		
		// Get Event Details information
		bundle = getArguments();
		
		// The arguments must exist and must hold EventType, Venue and Nature as non-null strings,
		// because equals and length are called on them directly.
		Title = bundle.getString("Title");
		Content = bundle.getString("Content");
		item_month_value = bundle.getInt("Item");
		Date = bundle.getString("Date");
		// The two-letter type code picks a localized label, for example "SH" becomes the
		// school_holiday string; an unknown code shows "---".
		if(bundle.getString("EventType").equals("PH")){
			EventType = getResources().getString(R.string.public_holiday);
		}else if(bundle.getString("EventType").equals("SH")){
			EventType = getResources().getString(R.string.school_holiday);
		}else if(bundle.getString("EventType").equals("SE")){
			EventType = getResources().getString(R.string.school_event);
		}else if(bundle.getString("EventType").equals("AE")){
			EventType = getResources().getString(R.string.academic_event);
		}else if(bundle.getString("EventType").equals("GE")){
			EventType = getResources().getString(R.string.group_event);
		}else{
			EventType = "---";
		}
		// An empty venue is shown as "---" instead of a blank field; Nature below follows the same
		// rule.
		if(bundle.getString("Venue").length()>0){
			Venue = bundle.getString("Venue");
		}else{
			Venue = "---";
		}
		if(bundle.getString("Nature").length()>0){
			Nature = bundle.getString("Nature");
		}else{
			Nature = "---";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated with attachToRoot false because the fragment framework attaches the
		// returned view itself.
		fragmentView = inflater.inflate(R.layout.date_event_detail, container, false);
		
		// Set up Event title
		TextView Calender_title = (TextView) fragmentView.findViewById(R.id.Calendar_Title);
		Calender_title.setText(Title);
		// Set up Event Detail content
		TextView Calendar_content = (TextView) fragmentView.findViewById(R.id.Calendar_content);
		Calendar_content.setText(Content);
		// Set up Event date
		TextView Calendar_date = (TextView) fragmentView.findViewById(R.id.Calendar_date);
		Calendar_date.setText(Date);
		// Set up Event Type
		TextView Calendar_eventtype = (TextView) fragmentView.findViewById(R.id.Calendar_eventtype);
		Calendar_eventtype.setText(EventType);
		// Set up Event venue
		TextView Calendar_venue = (TextView) fragmentView.findViewById(R.id.Calendar_venue);
		Calendar_venue.setText(Venue);
		// Set up Event Nature
		TextView Calendar_nature = (TextView) fragmentView.findViewById(R.id.Calendar_nature);
		Calendar_nature.setText(Nature);
		
		return fragmentView;
	}
	
	public static void onBackPressed(FragmentManager fragmentManager) {
		
		Bundle toCalendarFragBundle = new Bundle();
		// CalendarFragment reads the "ViewMonth" key to open on the same month the user left.
		toCalendarFragBundle.putInt("ViewMonth", item_month_value);
		
		CalendarFragment mCFrag = new CalendarFragment();
		mCFrag.setArguments(toCalendarFragBundle);
		
		
		FragmentTransaction fTransaction = fragmentManager.beginTransaction();
		
		fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		// The transaction is committed without addToBackStack, so the replacement is not recorded
		// in the back stack.
		fTransaction.replace(R.id.fl_main_container, mCFrag);
		fTransaction.commit();
	}
	
}
