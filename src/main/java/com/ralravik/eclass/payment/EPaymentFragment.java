/*
 * Shows the ePayment screen for the current student: a "to pay" tab with a badge counting
 * outstanding payments, a transaction-record tab, and an optional smartcard balance row. onCreate
 * loads the student, school and parent records using the IDs that MainActivity holds, and
 * onCreateView uses them to read two flags. A user custom flag from shared preferences can hide
 * the record tab, and a school flag from the ePayment database decides whether the balance row is
 * shown. onCreateView also puts the outstanding-payment child fragment in the container, and
 * onClick recolours the tabs and swaps the container's fragment. The static views and preferences
 * are reassigned by each new instance, and onDetach clears the child fragment manager field by
 * reflection.
 */
package com.ralravik.eclass.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.EPaymentSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;

import java.lang.reflect.Field;

public class EPaymentFragment extends Fragment implements View.OnClickListener {
	public static final String SCHOOLAPISUFFIX = "eclassappapi/index.php";
	public static final String LOGINSUCCESS = "Y";
	/**
	 * Key of a user custom flag. When its value is "1", onCreateView hides the transaction-record
	 * section.
	 */
	private static final String ePayment_KIS_OnlyShowPaymentRecords = "ePayment_KIS_OnlyShowPaymentRecords";
	/**
	 * The tab fragments are static, so one instance is shared by every EPaymentFragment. onClick
	 * reuses them, while onCreateView replaces the outstanding one when the container is empty.
	 */
	private static Fragment ePaymentOutstandingPaymentFragment;
	private static Fragment ePaymentTransactionRecordFragment;
	/**
	 * Reflective handle to Fragment's private mChildFragmentManager. It stays null if the lookup
	 * failed, and onDetach then does nothing.
	 */
	private static final Field sChildFragmentManagerField;
	private Fragment currentFragment;
	private View fragmentView;
	private MyApplication applicationContext;
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private EPaymentSQLiteHandler myEPaymentSQLiteHandler;
	private Student student;
	private School school;
	private Parent parent;
	private String sessionID;
	private int appAccountID;
	private int appStudentID;
	private FragmentManager fragmentManager;
	private RelativeLayout rl_epayment_topay;
	private TextView tv_epayment_topay;
	private LinearLayout ll_epayment_transaction_record;
	private Button b_epayment_record;
	private TextView tv_account_balance_name;
	/**
	 * Static, so it can be reached without an instance, and it always points at the view from the
	 * most recent onCreateView.
	 */
	public static TextView tv_account_balance;
	private RelativeLayout rl_epayment_balance;
	/**
	 * Static and overwritten by every onCreate, so all instances share the last preferences
	 * object.
	 */
	public static SharedPreferences mPreferences;
	public static TextView tv_counter;
	/**
	 * The school flag name and the value ("1") that together turn on the balance row.
	 */
	private final String SHOWSMARTCARDBALANCETAG = "ShowSmartcardBalance";
	private final String SHOWSMARTCARDBALANCE = "1";
	
	static {
		// Runs once when the class loads. If the field does not exist, the NoSuchFieldException is
		// logged and f stays null.
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			GlobalFunction.showLog("e", "ERROR", "Error getting mChildFragmentManager field"+ e);
		}
		sChildFragmentManagerField = f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("epayment");
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.epayment));
		}
		mPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
		myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		myEPaymentSQLiteHandler = new EPaymentSQLiteHandler(applicationContext);
		// getActivity() is cast to MainActivity, so hosting this fragment in any other activity
		// throws ClassCastException.
		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		// Must come after the student lookup, because the school is found by the student's school
		// code.
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());
		parent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		// The child manager is kept here so that both onCreateView and onClick commit into
		// R.id.fragmentcontainer through it.
		fragmentManager = getChildFragmentManager();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_epayment, container, false);
		ll_epayment_transaction_record = (LinearLayout) fragmentView.findViewById(R.id.ll_epayment_transaction_record);
		rl_epayment_topay = (RelativeLayout) fragmentView.findViewById(R.id.rl_epayment_topay);
		tv_epayment_topay = (TextView) fragmentView.findViewById(R.id.tv_epayment_topay);
		tv_counter = (TextView) fragmentView.findViewById(R.id.tv_counter);
		b_epayment_record = (Button) fragmentView.findViewById(R.id.b_epayment_record);
		tv_account_balance_name = (TextView) fragmentView.findViewById(R.id.tv_account_balance_name);
		tv_account_balance = (TextView) fragmentView.findViewById(R.id.tv_account_balance);
		rl_epayment_balance = (RelativeLayout) fragmentView.findViewById(R.id.rl_epayment_balance);

		// Starts with the "to pay" tab selected (light grey with black text) and the record tab
		// unselected (action bar colour with blue text), matching what onClick does for
		// rl_epayment_topay.
		rl_epayment_topay.setBackgroundResource(R.color.light_grey);
		tv_epayment_topay.setBackgroundResource(R.color.light_grey);
		tv_epayment_topay.setText(R.string.epayment_to_pay);
		tv_epayment_topay.setTextColor(getResources().getColor(R.color.black));
		b_epayment_record.setBackgroundResource(R.color.actionbar_color);
		b_epayment_record.setText(R.string.epayment_record);
		b_epayment_record.setTextColor(getResources().getColor(R.color.tab_text_blue));
		SharedPreferences prefs = applicationContext.getSharedPreferences(MyApplication.getPrefsName(),Context.MODE_PRIVATE);

		// The flag is looked up by the student's school code and the parent's user ID.
		String KIS_OnlyShowPaymentRecords_flag = GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext, ePayment_KIS_OnlyShowPaymentRecords, student.getSchoolCode(), parent.getUserID());
		GlobalFunction.showLog("i", "EPayment", "KIS_OnlyShowPaymentRecords_flag is "+KIS_OnlyShowPaymentRecords_flag);
		if (KIS_OnlyShowPaymentRecords_flag.equals("1"))
		{
			ll_epayment_transaction_record.setVisibility(View.GONE);
		}
			
		// The badge shows the number of outstanding payment rows for this student. For example, 0
		// hides the badge, 5 shows "5" at the default size, and 150 shows the ninety_nine_plus
		// string sized by the screen width.
		int tobePaidCounter = myEPaymentSQLiteHandler.getAllOutstandingPayment(appStudentID).size();
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		// The width is in pixels. Above 550 the bigger dimension is used for the "99+" text,
		// otherwise the smaller one.
		int deviceDisplayWidth = mDisplay.getWidth();
		if (tobePaidCounter != 0){
			if (tobePaidCounter <= 99 ){
				tv_counter.setText(String.valueOf(tobePaidCounter));
				// The default text size of a freshly made TextView replaces any size set earlier.
				tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, new TextView(tv_counter.getContext()).getTextSize());
			} else {
				tv_counter.setText(String.valueOf(getResources().getString(R.string.ninety_nine_plus)));
				if (deviceDisplayWidth > 550){
					tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.epayment_counter_textsize_bigger));
				} else {
					tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.epayment_counter_textsize_smaller));
				}
			}
		} else {
			tv_counter.setVisibility(View.GONE);
		}

		rl_epayment_topay.setOnClickListener(this);
		b_epayment_record.setOnClickListener(this);
		
		// The per-school flag from the ePayment database. Null or any value other than "1" hides
		// the label, the amount and their container.
		String ShowSmartcardBalance = myEPaymentSQLiteHandler.getFlagValue(school.getSchoolCode(), SHOWSMARTCARDBALANCETAG);
		GlobalFunction.showLog("i", "ShowSmartcardBalance", "ShowSmartcardBalance is " + school.getSchoolCode() + SHOWSMARTCARDBALANCETAG + ShowSmartcardBalance);
		
		if (ShowSmartcardBalance != null)
		{
			if (ShowSmartcardBalance.equals(SHOWSMARTCARDBALANCE))
	        {
				String balanceName = applicationContext.getString(R.string.account_balance);
				// The three leading spaces are put before the label text itself.
				tv_account_balance_name.setText("   "+balanceName);
				
				// The balance is stored per student under "EPaymentBalance" plus the ID. For ID 12
				// the key is "EPaymentBalance12", and a stored "15.50" shows as "$15.50". With no
				// stored value it shows "$0.00".
				String balance = prefs.getString("EPaymentBalance" + appStudentID, null);
				if (balance == null) {
					tv_account_balance.setText(getMoneySign() + "0.00");					
				} else {				
					tv_account_balance.setText(getMoneySign() + balance);
				}
	        } else {
	        	GlobalFunction.showLog("i", SHOWSMARTCARDBALANCETAG, "not show smartcard balance");
	        	tv_account_balance_name.setVisibility(View.GONE);
				tv_account_balance.setVisibility(View.GONE);
				rl_epayment_balance.setVisibility(View.GONE);
	        }
		} else {
			GlobalFunction.showLog("i", SHOWSMARTCARDBALANCETAG, "ShowSmartcardBalance  null");
        	tv_account_balance_name.setVisibility(View.GONE);
			tv_account_balance.setVisibility(View.GONE);
			rl_epayment_balance.setVisibility(View.GONE);
		}
		
		
    		// When the container is empty, a fresh outstanding payment fragment is added as the
    		// first tab and replaces the static reference to it.
    		if (fragmentManager.findFragmentById(R.id.fragmentcontainer) == null) {
    		ePaymentOutstandingPaymentFragment = new EPaymentOutstandingPaymentFragment();
    		currentFragment = ePaymentOutstandingPaymentFragment;
    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    		// The first tab is added without addToBackStack, so pressing back does not pop it the
    		// way it pops later tab switches.
    		fragmentTransaction.add(R.id.fragmentcontainer, currentFragment);
    		fragmentTransaction.commit();
    		}
    		return fragmentView;
	}

	/**
	 * Both tabs are first reset to the action bar colour, and then only the clicked view v is
	 * greyed to mark it selected.
	 */
	public void onClick(View v) {
		b_epayment_record.setBackgroundResource(R.color.actionbar_color);
		rl_epayment_topay.setBackgroundResource(R.color.actionbar_color);
		v.setBackgroundResource(R.color.light_grey);
		switch (v.getId()) {
		case R.id.rl_epayment_topay:
			// Created lazily and kept in the static field, so later clicks from any instance reuse
			// the same fragment object.
			if (ePaymentOutstandingPaymentFragment == null) {
				ePaymentOutstandingPaymentFragment = new EPaymentOutstandingPaymentFragment();
			}
			currentFragment = ePaymentOutstandingPaymentFragment;
			b_epayment_record.setTextColor(getResources().getColor(R.color.tab_text_blue));
			tv_epayment_topay.setBackgroundResource(R.color.light_grey);
			tv_epayment_topay.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.b_epayment_record:
			if (ePaymentTransactionRecordFragment == null) {
				ePaymentTransactionRecordFragment = new EPaymentTransactionRecordFragment();
			}
			currentFragment = ePaymentTransactionRecordFragment;
			tv_epayment_topay.setBackgroundResource(R.color.actionbar_color);
			tv_epayment_topay.setTextColor(getResources().getColor(R.color.tab_text_blue));
			b_epayment_record.setTextColor(getResources().getColor(R.color.black));
			break;
		// For any other view, currentFragment keeps its previous value, and the container is still
		// replaced with it below.
		default:
			break;
		}
		FragmentTransaction fragmentTransactionAdd = fragmentManager.beginTransaction();
		// Each click pushes a back stack entry, so back presses step through earlier tab contents
		// one at a time.
		fragmentTransactionAdd.replace(R.id.fragmentcontainer, currentFragment).addToBackStack(null);
		fragmentTransactionAdd.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransactionAdd.commit();
	}

	/**
	 * Always returns "$", which the balance row puts in front of the amount.
	 */
	public static String getMoneySign() {
		String moneySign = "$";
		return moneySign;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (sChildFragmentManagerField != null) {
			try {
				// Sets the private child fragment manager of this instance to null after
				// detaching. Any exception is only logged.
				sChildFragmentManagerField.set(this, null);
			} catch (Exception e) {
				GlobalFunction.showLog("e", "ERROR", "Error setting mChildFragmentManager field"+ e);
			}
		}
	}
}
