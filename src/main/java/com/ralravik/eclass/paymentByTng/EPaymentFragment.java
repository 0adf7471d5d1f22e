/*
 * Runs the e-payment screen: a toolbar with a search action, a to-pay tab and a records tab whose
 * fragments take turns in one child container, a badge counting unpaid items, and balance views
 * kept hidden. onCreate reads the account, student and payment-method flags from the arguments and
 * looks up the account and student in EClassDatabase. onCreateView builds the tabs and puts the
 * to-pay list in the container. onClick and showRecordsPage switch tabs by replacing the
 * container's fragment. Several views and the preferences are static, so PaymentResponseHandler
 * and LoadRecordsTask can update the badge, the balance and the tab without holding this fragment.
 */
package com.ralravik.eclass.paymentByTng;

import androidx.fragment.app.FragmentTransaction;
import app.model.LocalizedOption;
import app.model.BilingualItem;

import app.callback.MultiCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.epayment.BalanceInfoDialog;
import app.holder.SearchViewListener;
import app.background.FocusChangeHandler;
import app.model.UiUtils;
import app.net.ToolbarHelper;
import app.model2.AppUtils;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

public class EPaymentFragment extends Fragment implements View.OnClickListener {
	// Create ToPayFragment Object
	public ToPayFragment toPayFragment;

	// Create RecordFragment Object
	public EPaymentRecordFragment recordsFragment;

	// Create SearchView
	public SearchView searchView;

	/**
	 * The fragment last put into R.id.fragmentcontainer. onCreateView always sets it. onClick
	 * replaces the container with it even when the clicked view is neither tab.
	 */
	public Fragment currentFragment;

	public RelativeLayout balanceLayout, toPayLayout;
	public LinearLayout recordLayout;
	public ImageView balanceInfoIcon;
	// Create variables for view inflating
	public static Button recordButton;

	/**
	 * Like recordButton, these are static so PaymentResponseHandler (badge, record-tab click) and
	 * LoadRecordsTask (balance text) can reach them. Each onCreateView call points them at the
	 * newly inflated views.
	 */
	public static TextView counterView, balanceView;
	public TextView toPayText, balanceNameView;

	public MenuItem searchMenuItem;

	/**
	 * Opened on "MyPrefsFile" in onCreate. The response handlers store the balance here under
	 * "EPaymentBalance" plus the student id, so it stays null until an EPaymentFragment has been
	 * created.
	 */
	public static SharedPreferences prefs;
	/**
	 * When the arguments carry BackFromReload true, onCreateView opens the records tab instead of
	 * leaving the to-pay list showing.
	 */
	public Boolean backFromReload;
	
	/**
	 * Payment-method switches copied from the arguments and passed on unchanged to ToPayFragment.
	 * A missing key reads as false.
	 */
	public boolean allowTapAndGo;
	public boolean allowFPS;
	public boolean allowVisaMaster;
	public boolean allowAlipay;
	public boolean allowWeChatPay;
	public boolean allowMultiplePayment;

	public FragmentManager fragmentManager;

	public View rootView;

	// Create variables related to AccountID and StudentID
	public int accountId, studentId, moduleTag;

	public MyApplication app;
	public LocalizedOption account;
	public EClassDatabase accountDb;
	public BilingualItem student;
	/**
	 * Opened with the argument 1. onCreateView counts this student's outstanding payments in it to
	 * fill the badge.
	 */
	public LocalDataStore paymentDb;

	// Provide an empty public constructor for fragment
	public EPaymentFragment() {
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 is passed on, and only to ToPayFragment children of this fragment;
		// other codes stop at super.
		if (requestCode == 100) {
			try {
				for (final Fragment f : (List<Fragment>) this.getChildFragmentManager()
						.getFragments()) {
					if (f instanceof ToPayFragment) {
						f.onActivityResult(requestCode, resultCode, data);
					}
				}
			} catch (Exception e) {
                // A failure while passing the result on is printed and dropped, so that result is
                // lost and no exception leaves this method.
                e.printStackTrace();
            }
		}
	}

	// Onclick For Balance Info, Record Button, Topay Button
	@Override
	public final void onClick(View v) {
		// The balance info icon only opens BalanceInfoDialog and returns before any tab colour or
		// fragment change. The tag lookup keeps a second tap from stacking a second dialog while
		// one is already shown.
		if (v.getId() == R.id.img_account_balance_info) {
			BalanceInfoDialog dialog = new BalanceInfoDialog();
			FragmentManager manager = getActivity().getSupportFragmentManager();
			Fragment prev = manager
					.findFragmentByTag("EPaymentBalanceInfoDialog");
			if (prev == null) {
				dialog.show(manager, "EPaymentBalanceInfoDialog");
			}
			return;
		}

		// Any click other than the reload area first resets both tabs to actionbar_color and then
		// marks the clicked view light_grey. For example, a tap on the record button leaves
		// toPayLayout in actionbar_color and the button light_grey.
		if (v.getId() != R.id.ry_reload_account) {
			recordButton.setBackgroundResource(R.color.actionbar_color);
			toPayLayout.setBackgroundResource(R.color.actionbar_color);
			v.setBackgroundResource(R.color.light_grey);
		}

		// Create onclick for To Pay Button
		if (v.getId() == R.id.rl_epayment_topay) {
			// Made once and then reused, so its arguments are fixed at first creation and later
			// flag changes in this fragment do not reach it.
			if (toPayFragment == null) {
				toPayFragment = new ToPayFragment();
				Bundle data = new Bundle();
				data.putInt("AppAccountID", accountId);
				data.putInt("AppStudentID", studentId);
				data.putInt("moduleTag", moduleTag);
				data.putBoolean("isAlipay", allowAlipay);
				data.putBoolean("isTapAndGo", allowTapAndGo);
				data.putBoolean("isFps", allowFPS);
				data.putBoolean("isVisaMaster", allowVisaMaster);
				data.putBoolean("isWeChatPay", allowWeChatPay);
				data.putBoolean("isMultiplePayment", allowMultiplePayment);
				toPayFragment.setArguments(data);
			}
			currentFragment = toPayFragment;
			recordButton.setTextColor(getResources().getColor(
					R.color.tab_text_blue)); // color
			toPayText.setBackgroundResource(R.color.light_grey);
			toPayText.setTextColor(getResources().getColor(R.color.black));
			// Clearing the query and collapsing the item need searchView and searchMenuItem from
			// onCreateOptionsMenu, so the menu must be built before a tab is clicked.
			searchView.setQuery("", false);
			searchView.clearFocus();
			searchMenuItem.collapseActionView();

		// Create onclick for Record Button
		} else if (v.getId() == R.id.b_epayment_record) {

			// The records tab gets only the account and student ids; only showRecordsPage adds
			// BackFromReload.
			if (recordsFragment == null) {
				recordsFragment = new EPaymentRecordFragment();
				Bundle data = new Bundle();
				data.putInt("AppAccountID", accountId);
				data.putInt("AppStudentID", studentId);
				recordsFragment.setArguments(data);
			}
			currentFragment = recordsFragment;
			toPayText.setBackgroundResource(R.color.actionbar_color);
			toPayText.setTextColor(getResources().getColor(
					R.color.tab_text_blue)); // color
			recordButton.setTextColor(getResources()
					.getColor(R.color.black));
			searchView.setQuery("", false);
			searchView.clearFocus();
			searchMenuItem.collapseActionView();

		}
		// Runs for both tabs and also for any other clicked view, which just replaces the current
		// fragment with itself. The child manager keeps the swap inside this fragment's container.
		FragmentManager manager = fragmentManager;
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragmentcontainer, currentFragment,
                null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

	}

	@SuppressWarnings("unused")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu runs and creates the search item.
		setHasOptionsMenu(true);

		Bundle arguments = getArguments();
		// get the argument we passed in the bundle
		if (arguments != null) {
			accountId = arguments.getInt("AppAccountID");
			studentId = arguments.getInt("AppStudentID");
			allowAlipay = arguments.getBoolean("isAlipay", false);
			allowTapAndGo = arguments.getBoolean("isTapAndGo", false);
			allowFPS = arguments.getBoolean("isFps", false);
			allowVisaMaster = arguments.getBoolean("isVisaMaster", false);
			allowWeChatPay = arguments.getBoolean("isWeChatPay", false);
			allowMultiplePayment = arguments.getBoolean("isMultiplePayment",
					false);
			backFromReload = arguments.getBoolean("BackFromReload", false);
			// Defaults to 21 when the key is absent. onResume uses it to check the drawer item,
			// and onClick passes it to ToPayFragment.
			moduleTag = arguments.getInt("moduleTag", 21);
		}
		// The cast requires the application to be MyApplication.
		app = (MyApplication) getActivity().getApplicationContext();
		String logTag = MyApplication.logTag;
		prefs = app
				.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

		accountDb = new EClassDatabase(app);
		paymentDb = new LocalDataStore(app, 1);
		account = accountDb.getParentByAccount(accountId);
		// The student must exist, because its schoolCode is read on the next line and again in
		// onCreateView.
		student = accountDb.getStudent(studentId);
		accountDb.getSchoolByCode(student.schoolCode);

		MyApplication.getSessionId(accountId, getActivity()
				.getApplicationContext());

		// Tab fragments go through the child manager, so they belong to this fragment and are
		// restored with it after recreation.
		fragmentManager = getChildFragmentManager();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.epayment_meu_item, menu);
		// The only place searchMenuItem and searchView are assigned.
		searchMenuItem = menu.findItem(R.id.search_epayment);

		searchMenuItem
				.setActionView(R.layout.school_search_view);
		RelativeLayout layout = (RelativeLayout) searchMenuItem
				.getActionView();
		searchView = (SearchView) layout.findViewById(R.id.search_view);
		searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// and then set search text hint
		SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);// id of the text box

		searchText.setHintTextColor(getResources().getColor(R.color.white,
				null)); // color of hint
		searchText.setHint(getString(R.string.search_epayment));// hint text

		searchView.setOnQueryTextListener(new MultiCallback(this, 12));
		searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 7));
		searchMenuItem.setOnActionExpandListener(new SearchViewListener(this, 5));
	}

	// Create View in onCreateView()
	@SuppressWarnings("unused")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_epayment, container,
				false);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.epayment);
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(),
				toolbar, R.drawable.ic_menu_white_24dp, true);

		recordLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_epayment_transaction_record);
		balanceInfoIcon = (ImageView) rootView
				.findViewById(R.id.img_account_balance_info);
		toPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_epayment_topay);
		toPayText = (TextView) rootView.findViewById(R.id.tv_epayment_topay);
		counterView = (TextView) rootView.findViewById(R.id.tv_counter);
		recordButton = (Button) rootView.findViewById(R.id.b_epayment_record);
		balanceLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_epayment_balance);
		balanceNameView = (TextView) rootView.findViewById(R.id.tv_account_balance_name);
		balanceView = (TextView) rootView
				.findViewById(R.id.tv_account_balance);

		// initial tab colours
		toPayLayout.setBackgroundResource(R.color.light_grey);
		toPayText.setBackgroundResource(R.color.light_grey);
		toPayText.setText(R.string.epayment_to_pay);
		toPayText.setTextColor(getResources().getColor(R.color.black));

		recordButton.setBackgroundResource(R.color.actionbar_color);
		recordButton.setText(R.string.epayment_record);
		recordButton.setTextColor(getResources().getColor(
				R.color.tab_text_blue));

		// The record section is hidden only when the stored KIS setting for this school and
		// account is exactly "1".
		String onlyShowPaymentRecords = AppUtils.getStoredValue(app, "ePayment_KIS_OnlyShowPaymentRecords", student.schoolCode, account.id);
		String logTag = MyApplication.logTag;
		if (onlyShowPaymentRecords.equals("1")) {
			// hide the transaction record section
			recordLayout.setVisibility(View.GONE);
		}

		// The badge follows the stored outstanding payments: 0 hides it, 1 to 99 show the number,
		// and 100 or more show the ninety_nine_plus text, sized by screen width in pixels. For
		// example, 150 items on a 720 px wide screen use the bigger dimension; on a 480 px screen
		// they use the smaller one.
		int unpaidFee = paymentDb.getOutstandingPayments(studentId).size();

		int deviceWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		if (unpaidFee != 0) {
			if (unpaidFee <= 99) {
				counterView.setText(String.valueOf(unpaidFee));
			} else {
				counterView.setText(getResources().getString(
						R.string.ninety_nine_plus));
				if (deviceWidth > 550) {
					final float dimension = getResources().getDimension(R.dimen.epayment_counter_textsize_bigger);
					counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							dimension);
				} else {
					final float dimension = getResources().getDimension(R.dimen.epayment_counter_textsize_smaller);
					counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							dimension);
				}

			}

		}

		else {
			counterView.setVisibility(View.GONE);
		}

		// OnClick Initiate for BalanceInfo, TopayButton, RecordButton

		balanceInfoIcon.setOnClickListener(this);

		// Both tabs share this fragment's onClick, which tells them apart by view id.
		toPayLayout.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		// balance views stay hidden
		balanceNameView.setVisibility(View.GONE);
		balanceView.setVisibility(View.GONE);
		balanceLayout.setVisibility(View.GONE);

		// show the to-pay list first
		toPayFragment = new ToPayFragment();
		// A fresh ToPayFragment is made on every view creation, but it is only added when the
		// container is empty; a fragment already there is kept. moduleTag is not passed.
		Bundle data = new Bundle();
		data.putInt("AppAccountID", accountId);
		data.putInt("AppStudentID", studentId);
		data.putBoolean("isAlipay", allowAlipay);
		data.putBoolean("isTapAndGo", allowTapAndGo);
		data.putBoolean("isFps", allowFPS);
		data.putBoolean("isVisaMaster", allowVisaMaster);
		data.putBoolean("isWeChatPay", allowWeChatPay);
		data.putBoolean("isMultiplePayment", allowMultiplePayment);
		toPayFragment.setArguments(data);

		// Insert the fragment into the container
		currentFragment = toPayFragment;
		FragmentManager manager = fragmentManager;
		Fragment existing = manager.findFragmentById(R.id.fragmentcontainer);
		if (existing == null) {
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragmentcontainer, currentFragment, null);
        transaction.commit();
		} else {
			// After recreation the child manager may have restored either tab, so currentFragment
			// follows what is really shown. If a records fragment was restored, recordsFragment
			// stays null and the next records click makes a new one.
			currentFragment = existing;
			if (existing instanceof ToPayFragment) {
				toPayFragment = (ToPayFragment) existing;
			}
		}

		// If either flag is set, the records tab replaces the to-pay list at once.
		Bundle arguments = this.getArguments();
		boolean isFromTransactionRecords = arguments != null ? arguments
				.getBoolean("isFromTransactionRecords", false) : false;

		if (backFromReload || isFromTransactionRecords) {
			showRecordsPage();
		}

		return rootView;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		// The home button opens the drawer; the cast requires the host to be MainActivity.
		MainActivity activity = (MainActivity) getActivity();
		activity.openDrawer();
		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		((MainActivity) getActivity()).setCheckedNavItem(moduleTag, 0);

		// UiUtils.flagTwo works as a one-shot static switch. When it is true, the next resume
		// opens the records tab and clears the flag, so later resumes leave the tab alone.
		if (UiUtils.flagTwo) {
			showRecordsPage();
			UiUtils.flagTwo = false;
		}
	}

	public final void showRecordsPage() {
		// simulate record button is clicked:
		recordButton.setBackgroundResource(R.color.actionbar_color);
		toPayLayout.setBackgroundResource(R.color.actionbar_color);
		recordButton.setBackgroundResource(R.color.light_grey);
		// A new records fragment learns of the reload through its BackFromReload argument. An
		// existing one gets its backFromReload field set directly, because its arguments were
		// fixed when it was first made.
		if (recordsFragment == null) {
			recordsFragment = new EPaymentRecordFragment();
			Bundle data = new Bundle();
			data.putInt("AppAccountID", accountId);
			data.putInt("AppStudentID", studentId);
			data.putBoolean("BackFromReload", true);
			recordsFragment.setArguments(data);
		} else {
			recordsFragment.backFromReload = true;
		}
		currentFragment = recordsFragment;
		toPayText.setBackgroundResource(R.color.actionbar_color);
		toPayText.setTextColor(getResources().getColor(
				R.color.tab_text_blue)); // color
		recordButton.setTextColor(getResources().getColor(
				R.color.black));

		// Unlike onClick, this leaves the search query and the search action view untouched.
		FragmentManager manager = fragmentManager;
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragmentcontainer, currentFragment,
                null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
	}

	static {
		try {
			final Field f = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

}
