/*
 * Shows a student's e-payment screen. onCreate loads the parent account, student and school from
 * the local database using the IDs in its arguments. onCreateView builds the header (stored
 * balance, outstanding-payment badge, reload entry) from school flags and shared preferences, then
 * places the To Pay or Payment Record child in the tab container. Tab clicks swap that child and
 * recolour the tabs, while the reload entry pushes a PaymentOptionsFragment with the parsed
 * balance onto the main container. Between onResume and onPause, a PrefChangeListener keeps the
 * PPS barcode menu item in step with the stored barcode, which PpsMenuClickListener shows in a
 * BarcodeDialog.
 */
package app.epayment;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.SurveyDao;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.payment.PaymentOptionsFragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

public class EPaymentFragment extends Fragment implements
		View.OnClickListener {

	static {
		// The lookup runs once, when the class loads. If the loaded Fragment class has no such
		// field, the exception is printed and loading continues.
		try {
			// A fragment's mChildFragmentManager is voodoo
			Fragment.class.getDeclaredField("mChildFragmentManager")
					.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public int accountId;
	public int studentId;

	// fragment_epayment
	public View rootView;
	public RelativeLayout toPayLayout;
	public TextView toPayText;
	public LinearLayout transactionRecordLayout;
	public Button recordButton;
	/**
	 * Static so that ReloadRefreshListener can hide the badge when a refresh finds no outstanding
	 * payments. It points at the view from the most recent onCreateView.
	 */
	public static TextView counterText;
	public RelativeLayout balanceLayout;
	/**
	 * Set from preferences in onCreateView and by PrefChangeListener. Both onPrepareOptionsMenu
	 * and PpsMenuClickListener read it, so the menu item and the dialog use the same value.
	 */
	public String ppsBarcode;
	public TextView balanceNameText;
	public static TextView balanceText;
	public RelativeLayout reloadLayout;
	public static TextView reloadText;
	public ImageView balanceInfoIcon;
	/**
	 * Set only when arguments were supplied. onCreateView uses it to open the Payment Record tab
	 * first.
	 */
	public Boolean backFromReload;

	public BilingualItem student;

	public MyApplication app;
	public LocalDataStore database;
	public EClassDatabase dataAccess;

	public SchoolInfo schoolInfo;
	/**
	 * Static and shared: ReloadRefreshListener writes the balance and PPS barcode through it, and
	 * onResume and onPause register the listener on it. onCreate must therefore run before any of
	 * these.
	 */
	public static SharedPreferences prefs;
	public FragmentManager fragmentManager;
	public ToPayFragment toPayFragment;
	public PaymentRecordFragment recordFragment;
	public Fragment currentFragment;
	public PrefChangeListener prefListener;
	public int moduleTag;
	public LocalizedOption account;

	// fragment override
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
		// fragment.
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		if (args != null) {
			// Without arguments both IDs stay 0, and the lookups below then run with 0.
			accountId = args.getInt("AppAccountID");
			studentId = args.getInt("AppStudentID");
			backFromReload = args.getBoolean("BackFromReload", false);
			// Defaults to 13 when absent. onResume passes it to the activity's navigation, and the
			// reload entry forwards it to PaymentOptionsFragment.
			moduleTag = args.getInt("moduleTag", 13);
		}

		// The application context is kept as the context for the databases, preferences and string
		// lookups used later.
		app = (MyApplication) getActivity().getApplicationContext();
		prefs = app.getSharedPreferences("MyPrefsFile", 0);

		dataAccess = new EClassDatabase(app);
		database = new LocalDataStore(app, 1);

		// The school lookup reads the student's schoolCode, so a student row must exist for
		// studentId.
		account = dataAccess.getParentByAccount(accountId);
		student = dataAccess.getStudent(studentId);
		schoolInfo = dataAccess.getSchoolByCode(student.schoolCode);
		String logTag = MyApplication.logTag;
		MyApplication.getSessionId(accountId, getActivity()
				.getApplicationContext());

		// The tabs use the activity's fragment manager rather than a child manager, so the tab
		// container and the reload screen share one manager and its back stack.
		fragmentManager = getActivity().getSupportFragmentManager();
		// Created once per fragment, so the same instance is registered in onResume and
		// unregistered in onPause.
		prefListener = new PrefChangeListener(this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.action_pps);
		// The item is hidden for a null, empty or literal "null" barcode. For example, a stored
		// "null" hides it, while "12345" shows it.
		if (ppsBarcode == null || ppsBarcode.isEmpty()
				|| "null".equals(ppsBarcode)) {
			menuItem.setVisible(false);

		} else {
			menuItem.setVisible(true);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_epayment, container,
				false);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.epayment);

		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar,
				R.drawable.ic_menu_white_24dp, true);

		// assign remaining controls in the View
		balanceInfoIcon = (ImageView) rootView
				.findViewById(R.id.img_account_balance_info);
		transactionRecordLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_epayment_transaction_record);
		toPayLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_epayment_topay);
		toPayText = (TextView) rootView.findViewById(R.id.tv_epayment_topay);
		counterText = (TextView) rootView.findViewById(R.id.tv_counter);
		recordButton = (Button) rootView.findViewById(R.id.b_epayment_record);
		balanceLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_epayment_balance);
		balanceNameText = (TextView) rootView
				.findViewById(R.id.tv_account_balance_name);
		balanceText = (TextView) rootView.findViewById(R.id.tv_account_balance);
		reloadText = (TextView) rootView.findViewById(R.id.bn_reload_account);
		reloadLayout = (RelativeLayout) rootView
				.findViewById(R.id.ry_reload_account);

		// Each top-up channel has its own school flag in the local store, and the reload entry
		// needs only one of them to be enabled.
		SurveyDao dao = new SurveyDao(app, 1);
		String ppsBarcodeFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_PPSApp");
		String tngFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_TNG");
		String alipayFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_Alipay");
		String alipayCNFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_AlipayCN");
		String tapAndGoFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_TapAndGo");
		String fpsFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_Fps");
		String visaMasterFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_VisaMaster");
		String visaCybersourceFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_VisaCybersource");
		String masterCybersourceFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_MasterCybersource");

		String unionPayFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_UnionPay");
		String weChatFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_WeChat");
		String octopusFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_Octopus");
		String lusopayFlag = dao.getSchoolFlag(schoolInfo.schoolCode,
				"ePayment_TopUpWithEWallet_Lusopay");
		// A flag is on only when its stored value is exactly "1". A missing flag (null) or any
		// other value, such as "0", is off.
		boolean pps = ppsBarcodeFlag != null && ppsBarcodeFlag.equals("1") ? true
				: false;
		boolean tng = tngFlag != null && tngFlag.equals("1") ? true : false;
		boolean alipay = alipayFlag != null && alipayFlag.equals("1") ? true
				: false;
		boolean alipayCN = alipayCNFlag != null && alipayCNFlag.equals("1") ? true
				: false;
		boolean tapAndGo = tapAndGoFlag != null && tapAndGoFlag.equals("1") ? true
				: false;
		boolean fps = fpsFlag != null && fpsFlag.equals("1") ? true : false;
		boolean visaMaster = visaMasterFlag != null
				&& visaMasterFlag.equals("1") ? true : false;
		boolean visaCybersource = visaCybersourceFlag != null
				&& visaCybersourceFlag.equals("1") ? true : false;
		boolean masterCybersource = masterCybersourceFlag != null
				&& masterCybersourceFlag.equals("1") ? true : false;
		boolean unionPay = unionPayFlag != null && unionPayFlag.equals("1") ? true
				: false;
		boolean weChatPayFlag = weChatFlag != null && weChatFlag.equals("1") ? true
				: false;
		boolean octopusPayFlag = octopusFlag != null && octopusFlag.equals("1") ? true
				: false;
		boolean lusopayPayFlag = lusopayFlag != null && lusopayFlag.equals("1") ? true
				: false;

		// INVISIBLE rather than GONE hides the reload entry while keeping its space in the header
		// layout.
		if (!(pps || tng || alipay || alipayCN || tapAndGo || fps || visaMaster
				|| visaCybersource || masterCybersource || unionPay
				|| weChatPayFlag || octopusPayFlag || lusopayPayFlag)) {
			reloadLayout.setVisibility(View.INVISIBLE);
		} else {
			reloadLayout.setVisibility(View.VISIBLE);

		}
		// The default styling marks To Pay as the selected tab: grey background and black text,
		// with the record button in the action bar colour and blue text. The branch further down
		// reverses this when the records tab opens first.
		toPayLayout.setBackgroundResource(R.color.light_grey);
		toPayText.setBackgroundResource(R.color.light_grey);
		toPayText.setText(R.string.epayment_to_pay);
		toPayText.setTextColor(getResources().getColor(R.color.black));
		recordButton.setBackgroundResource(R.color.actionbar_color);
		recordButton.setText(R.string.epayment_record);
		recordButton.setTextColor(getResources().getColor(
				R.color.tab_text_blue));

		String logTag = MyApplication.logTag;

		SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);
		// The stored value must not be null, since equals is called on it. A value of "1" hides
		// the transaction record strip entirely.
		String value = AppUtils.getStoredValue(app,
				"ePayment_KIS_OnlyShowPaymentRecords", student.schoolCode,
				account.id);
		if (value.equals("1")) {
			transactionRecordLayout.setVisibility(View.GONE);
		}

		// The badge counts the outstanding payments currently in the local store.
		int count = database.getOutstandingPayments(studentId).size(); 
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// Example: 0 hides the badge, 42 shows "42", and 150 shows the ninety-nine-plus string,
		// using the bigger text size when the display is wider than 550 pixels.
		if (count != 0) {
			if (count <= 99) {
				counterText.setText(String.valueOf(count));
			} else {
				counterText.setText(getResources().getString(
						R.string.ninety_nine_plus));
				if (screenWidth > 550) {
					counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimension(R.dimen.epayment_counter_textsize_bigger));
				} else {
					counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimension(R.dimen.epayment_counter_textsize_smaller));
				}
			}
		} else {
			counterText.setVisibility(View.GONE);
		}

		// assign click listener to each object

		balanceInfoIcon.setOnClickListener(this);
		toPayLayout.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		reloadLayout.setOnClickListener(this);

		// read the ShowSmartcardBalance school flag from the local database
		String schoolCode = schoolInfo.schoolCode;
		String storeLogTag = MyApplication.logTag;
		// The connection must be opened before the raw query reads through database.database.
		database.initDatabase();
		Cursor cursor = database.database.rawQuery(
				"select * from school_flags WHERE  SchoolCode= ? AND Key='ShowSmartcardBalance'",
				new String[] { String.valueOf(schoolCode) });
		String value2;
		// If several rows match, value2 keeps the Value of the last one. If none match, it stays
		// null and the balance section is hidden.
		if (cursor.moveToFirst()) {
			do {
				value2 = ToolbarHelper.getStringColumn(cursor, "Value");
				String rowLogTag = MyApplication.logTag;
			} while (cursor.moveToNext());
		} else {
			value2 = null;
		}
		LocalDataStore.closeConnection();
		cursor.close();
		
		// The balance section appears only when ShowSmartcardBalance is exactly "1". Any other
		// value, or no row at all, hides its name, amount and layout.
		if (value2 != null) {
			if (value2.equals("1")) {
				String balanceName = app.getString(R.string.account_balance);
				balanceNameText.setText(balanceName);

					String balance = prefs.getString(
							"EPaymentBalance" + studentId, null);
					// The stored balance text is shown as it is after a dollar sign, so "1,234.50"
					// becomes "$1,234.50". When nothing is stored yet, it shows "$0.00".
					if(balance == null){
						balanceText.setText("$0.00");
					}
					else{
						balanceText.setText("$" + balance);
					}
					// Both branches invalidate the menu, so onPrepareOptionsMenu checks the PPS
					// item against this freshly read barcode.
					ppsBarcode = prefs.getString(
							"EPaymentPPSBarcode" + studentId, null);
					if (ppsBarcode == null || ppsBarcode.equals("")
							|| ppsBarcode.equals("null")) {
						getActivity().invalidateOptionsMenu();
					} else {
						getActivity().invalidateOptionsMenu();
					}
			} else {
				balanceNameText.setVisibility(View.GONE);
				balanceText.setVisibility(View.GONE);
				balanceLayout.setVisibility(View.GONE);
			}
		} else {
			balanceNameText.setVisibility(View.GONE);
			balanceText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
		}

		boolean get = false;
		if (getArguments() != null) {
			get = getArguments().getBoolean("isFromTransactionRecords", false);
		}
		// Returning from the reload screen, or arriving from transaction records, opens the
		// Payment Record tab with the tab colours swapped. Otherwise To Pay opens.
		if (backFromReload || get) {
			recordFragment = new PaymentRecordFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("AppAccountID", accountId);
			bundle.putInt("AppStudentID", studentId);
			recordFragment.setArguments(bundle);
			toPayLayout.setBackgroundResource(R.color.actionbar_color);
			recordButton.setBackgroundResource(R.color.light_grey);
			toPayText.setBackgroundResource(R.color.actionbar_color);
			toPayText.setTextColor(getResources().getColor(
					R.color.tab_text_blue));
			recordButton.setTextColor(getResources().getColor(R.color.black));
			currentFragment = recordFragment;
		} else {
			toPayFragment = new ToPayFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("AppAccountID", accountId);
			bundle.putInt("AppStudentID", studentId);
			// A notice ID goes to the first child that opens and is then removed from this
			// fragment's arguments. Later tab switches or reload clicks therefore do not pass it
			// on again.
			Bundle args = getArguments();
			if (args != null) {
				int noticeId = args.getInt("IntranetNoticeID", -1);
				args.remove("IntranetNoticeID");
				if (noticeId != -1) {
					bundle.putInt("IntranetNoticeID", noticeId);
				}
			}
			toPayFragment.setArguments(bundle);
			currentFragment = toPayFragment;
		}
		// Regular transaction
		FragmentManager fm = fragmentManager;
		// Each onCreateView puts a fresh child in the tab container, in place of any earlier one.
		FragmentTransaction transaction = fm.beginTransaction();
		// 1: replace operation
		transaction.replace(R.id.fragmentcontainer, currentFragment, null);
		// commit schedules the swap, so the child is attached after this method has returned the
		// view.
		transaction.commit();
		return rootView;
	}

	// Fragment override
	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).setCheckedNavItem(moduleTag,0);

		// The unregister in onPause balances this registration, so preference writes made while
		// the screen is paused do not reach the listener.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		// The To Pay tab's data may have stored the barcode before this screen resumed (after its
		// opening animation) and began to listen: the menu follows the stored one too.
		prefListener.onSharedPreferenceChanged(prefs, "EPaymentPPSBarcode" + studentId);
	}
		
	// Fragment override
	@Override
	public void onPause() {
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	}

	// OnClickListener implementation
	@Override
	public void onClick(View v) {
			// Only one balance info dialog is shown at a time: a tap while a dialog with this tag
			// is present does nothing. The method returns here, so the tab logic below never runs
			// for the icon.
			if (v.getId() == R.id.img_account_balance_info) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment prev = fm
						.findFragmentByTag("EPaymentBalanceInfoDialog");
				if (prev == null) {
					BalanceInfoDialog df = new BalanceInfoDialog();
					df.show(fm, "EPaymentBalanceInfoDialog");
				}
				return;
			} else if (v.getId() != R.id.ry_reload_account) { // case of reload
																// button click,
																// no color
																// translation
																// of button
				recordButton.setBackgroundResource(R.color.actionbar_color);
				toPayLayout.setBackgroundResource(R.color.actionbar_color);
				v.setBackgroundResource(R.color.light_grey);
			}

			switch (v.getId()) {
			case R.id.rl_epayment_topay:
				// Each tab's fragment is created once and reused on later taps, so its arguments,
				// including any notice ID, are built only the first time.
				if (toPayFragment == null) {
					toPayFragment = new ToPayFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("AppAccountID", accountId);
					bundle.putInt("AppStudentID", studentId);
					Bundle args = getArguments();
					if (args != null) {
						int noticeId = args.getInt("IntranetNoticeID", -1);
						args.remove("IntranetNoticeID");
						if (noticeId != -1) {
							bundle.putInt("IntranetNoticeID", noticeId);
						}
					}
					toPayFragment.setArguments(bundle);
				}
				currentFragment = toPayFragment;
				recordButton.setTextColor(getResources().getColor(
						R.color.tab_text_blue));
				toPayText.setBackgroundResource(R.color.light_grey);
				toPayText.setTextColor(getResources().getColor(R.color.black));
				break;

			case R.id.b_epayment_record:
				if (recordFragment == null) {
					recordFragment = new PaymentRecordFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("AppAccountID", accountId);
					bundle.putInt("AppStudentID", studentId);
					recordFragment.setArguments(bundle);
				}
				currentFragment = recordFragment;
				toPayText.setBackgroundResource(R.color.actionbar_color);
				toPayText.setTextColor(getResources().getColor(
						R.color.tab_text_blue));
				recordButton.setTextColor(getResources().getColor(R.color.black));
				break;

			case R.id.ry_reload_account:
				Fragment reloadFragment = new PaymentOptionsFragment();
				String logTag = MyApplication.logTag;

				SharedPreferences prefs = app.getSharedPreferences(
						"MyPrefsFile", 0);
				// Commas are stripped before parsing, so "1,234.50" becomes 1234.5. A missing
				// value defaults to "0", and anything unparseable becomes 0.
				String balanceStr = prefs.getString(
						"EPaymentBalance" + studentId, "0").replace(",", "");			
				Float balance;
				try {
					balance = Float.valueOf(balanceStr);
				} catch (NumberFormatException e) {
					balance = 0f;
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("AppAccountID", accountId);
				bundle.putInt("AppStudentID", studentId);
				bundle.putFloat("AccountBalance", balance.floatValue());
				bundle.putInt("moduleTag", moduleTag);
				// As with the tabs, a pending notice ID goes to the reload screen and is removed,
				// so it is delivered only once.
				Bundle args = getArguments();
				if (args != null) {
					int noticeId = args.getInt("IntranetNoticeID", -1);
					args.remove("IntranetNoticeID");
					if (noticeId != -1) {
						bundle.putInt("IntranetNoticeID", noticeId);
					}
				}
				
				reloadFragment.setArguments(bundle);
				FragmentManager fragmentManager2 = fragmentManager;
				FragmentTransaction transaction = 
						fragmentManager2.beginTransaction();
				// The reload screen replaces the whole main container. The back stack entry lets
				// Back return to this fragment, which then builds its view again in onCreateView.
				transaction
						.replace(R.id.fl_main_container, reloadFragment, "EPaymentV2Fragment");
				transaction.addToBackStack("EPaymentFragment");
				transaction.commit();
				break;
			}

			// The reload entry has already navigated away, so only tab clicks swap the child in
			// the tab container.
			if (v.getId() != R.id.ry_reload_account) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.fragmentcontainer, currentFragment, null);
				// fragment open transition
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			}
	}

	// Fragment override
	@Override
	// Called to do the initial creation of the fragment's menu
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The PPS item has its own click listener, so PpsMenuClickListener handles its taps
		// instead of onOptionsItemSelected. Its visibility is set later, in onPrepareOptionsMenu.
		inflater.inflate(R.menu.menu_epayment, menu);

		menu.findItem(R.id.action_pps).setOnMenuItemClickListener(
				new PpsMenuClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Home opens the drawer. All other items fall through to the default handling.
		case android.R.id.home:
			((MainActivity) getActivity()).openDrawer();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
