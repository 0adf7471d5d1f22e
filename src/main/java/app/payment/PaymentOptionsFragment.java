package app.payment;

import app.core.EClassDatabase;
import app.core.SurveyDao;
import app.core.TaskHolder;
import app.data.AppDataHelper;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.audio.AudioPlayer;
import app.background.ViewUtils;
import app.dispatch2.TaskRunnable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.AppUtils2;

import com.hktpayment.tapngosdk.TapNGoPayment;
import com.hktpayment.tapngosdk.exception.DoPaymentException;

import pay.result.PayResultParser;
import payorder.PayOrderSigner;

/**
 * The top-up screen: the parent picks an amount from the grid (AmountAdapter kind 0) and a payment
 * method, the school answers with the payment data in the form of that method (requestPayment
 * names the listener that reads it), and the payment app, SDK or page is opened. Coming back, the
 * payment is queried by its unique code (queryReturnSchoolPayment) and PaymentCompleteFragment
 * shows the result. Opened from ePayment
 * (reload the account), from the reprint card screen and from eEnrolment; FromModuleTag tells which.
 * A reprint card's payment names its application (ReprintRecordID); an eEnrolment payment is of
 * the event's fee alone, asked from the school (PaymentQueryCallback kind 2) and sent with the
 * enrolment's payment ID; the other payments ask for the fee table of their amounts (kind 0).
 */
public class PaymentOptionsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** The ids of the payer: settingsId/accountId the app account, settingsUserId/studentId the student. */
	public static final class PaymentSettings {
		public int settingsId;
		public int settingsUserId;
		public int accountId;
		public int studentId;
	}

	/** The amounts offered for a top-up. */
	public static final String[] TOP_UP_AMOUNTS = {"100", "200", "300", "500", "800", "1000"};

	/** The method of each button of the screen, in the order of onCreateView's buttonIds. */
	public static final String[] METHODS = {"alipay", "wechat", "tng", "ppsapp", "fps", "alipaycn", "visamaster", "visacybersource",
			"mastercybersource", "unionpay", "octopus", "lusopay", "tapandgo"};

	public MyApplication app;
	public AppDataHelper apiClient;
	public SharedPreferences prefs;
	public EClassDatabase database;
	public PaymentSettings paymentSettings;

	public LocalizedOption parent;
	public SchoolInfo school;
	public BilingualItem student;

	public String fromModuleTag;
	public int moduleTag;
	public float accountBalance;

	/** The reprint card application being paid, and its delivery method (1 pick up); -1 and 0 otherwise. */
	public int reprintRecordId = -1;
	public int reprintDeliveryMethod;
	/** The eEnrolment event being paid and the school's id of its student, as the enrolment page's link gives them. */
	public String enrolEventId;
	public String enrolStudentId;

	public String selectedAmount;
	public int selectedIndex = -1;
	public ArrayList<String> amounts = new ArrayList<>();
	public ArrayList<String> amountLabels = new ArrayList<>();

	/** Filled for an eEnrolment payment from its payment data. */
	public String enrollTitle;
	public String enrollAmount;
	public String enrollAccountId;

	/** The unique code of the payment being made, queried when the payment app returns. */
	public String pendingUniqueCode;
	/** The unique code kept when the school asks for a refresh of the payment data. */
	public String pendingTopUpCode;
	/** The unique code of a Tap & Go payment. */
	public String tapNGoUniqueCode;

	public View rootView;
	public GridView amountGrid;
	public TextView paymentAmountView;
	public ArrayList<Button> methodButtons = new ArrayList<>();

	public static void showPaymentError(PaymentOptionsFragment fragment, String code, boolean showTimeout) {
		String errorText = fragment.app.getString(R.string.payment_not_success);
		switch (code) {
			case "0":
				errorText = fragment.app.getString(R.string.payment_error_code_0);
				break;
			case "1":
				errorText = fragment.app.getString(R.string.payment_error_code_1);
				break;
			case "2":
				errorText = fragment.app.getString(R.string.payment_error_code_2, "10");
				break;
			case "3":
				errorText = fragment.app.getString(R.string.payment_error_code_3, "10");
				break;
			default:
				break;
		}
		fragment.showMessageDialog(errorText);
	}

	/** Replaces this screen with PaymentCompleteFragment, which shows the paid record (and, for an enrolment, reports it paid). */
	public static void showPaymentComplete(PaymentOptionsFragment fragment, JSONObject methodResult) {
		enableAllButtons(fragment);
		Fragment complete = new PaymentCompleteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("AppAccountID", fragment.paymentSettings.accountId);
		bundle.putInt("AppStudentID", fragment.paymentSettings.studentId);
		bundle.putInt("PaymentID", methodResult.optInt("PaymentID", -1));
		bundle.putString("PaymentRecordJson", methodResult.toString());
		bundle.putString("FromModuleTag", fragment.fromModuleTag);
		bundle.putInt("moduleTag", fragment.moduleTag);
		bundle.putInt("ReprintDeliveryMethod", fragment.reprintDeliveryMethod);
		// The status answered without an error code: the payment is made.
		bundle.putBoolean("pay_success", true);
		complete.setArguments(bundle);
		// The made payment takes the place of the payment options: Back and the reprint card's Done
		// go to the screen that opened them, not to pay again (ePayment's Done clears them itself).
		if (!fragment.fromModuleTag.equals("EPaymentFragment")) {
			fragment.getParentFragmentManager().popBackStack();
		}
		fragment.getParentFragmentManager().beginTransaction().replace(R.id.fl_main_container, complete)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	public static void enableAllButtons(PaymentOptionsFragment fragment) {
		for (Button button : fragment.methodButtons) {
			button.setEnabled(true);
		}
	}

	/** Opens a QR code payment page (BOC Bill, ICBC) in the browser. */
	public static void openTopUpWebView(PaymentOptionsFragment fragment, String qrCodeUrl) {
		enableAllButtons(fragment);
		fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeUrl)), 3000);
	}

	/** Pays in the WeChat app; without WeChat the user is told the payment did not succeed. */
	public static void startWeChatPay(PaymentOptionsFragment fragment, String appId, String partnerId, String packageValue,
			String prepayId, String nonceStr, String timeStamp, String sign) {
		enableAllButtons(fragment);
		IWXAPI api = WXAPIFactory.createWXAPI(fragment.getActivity(), appId, false);
		api.registerApp(appId);
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.packageValue = packageValue;
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		if (!api.isWXAppInstalled() || !api.sendReq(request)) {
			fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		app = (MyApplication) getActivity().getApplicationContext();
		apiClient = new AppDataHelper(app.getAesKey());
		prefs = app.getSharedPreferences("MyPrefsFile", 0);
		database = new EClassDatabase(app);
		paymentSettings = new PaymentSettings();
		Bundle arguments = getArguments();
		if (arguments != null) {
			paymentSettings.accountId = arguments.getInt("AppAccountID");
			paymentSettings.studentId = arguments.getInt("AppStudentID");
			fromModuleTag = arguments.getString("FromModuleTag", "EPaymentFragment");
			accountBalance = arguments.getFloat("AccountBalance");
			moduleTag = arguments.getInt("moduleTag", 13);
			reprintRecordId = arguments.getInt("ReprintRecordID", -1);
			reprintDeliveryMethod = arguments.getInt("ReprintDeliveryMethod");
			enrolEventId = arguments.getString("EnrolEventID");
			enrolStudentId = arguments.getString("StudentID");
		} else {
			fromModuleTag = "EPaymentFragment";
		}
		student = database.getStudent(paymentSettings.studentId);
		parent = database.getParentByAccount(paymentSettings.accountId);
		school = database.getSchoolByCode(student.schoolCode);
		paymentSettings.settingsId = paymentSettings.accountId;
		paymentSettings.settingsUserId = student.id;
		if (arguments != null && arguments.containsKey("ReprintPaymentAmount")) {
			selectedAmount = String.valueOf(arguments.getFloat("ReprintPaymentAmount"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_payment_options, container, false);
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		// A top-up from ePayment, else the payment of a reprint card or an enrolment.
		toolbar.setTitle(fromModuleTag.equals("EPaymentFragment") ? R.string.payment_options_title : R.string.payment);
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);
		paymentAmountView = rootView.findViewById(R.id.tv_payment_amount);
		amountGrid = rootView.findViewById(R.id.gv_payment_amount);
		amountGrid.setOnItemClickListener(this);
		int[] buttonIds = {R.id.btn_pay_alipay, R.id.btn_pay_wechat, R.id.btn_pay_tng, R.id.btn_pay_pps, R.id.btn_pay_fps,
				R.id.btn_pay_alipaycn, R.id.btn_pay_visamaster, R.id.btn_pay_visa, R.id.btn_pay_master, R.id.btn_pay_unionpay,
				R.id.btn_pay_octopus, R.id.btn_pay_lusopay, R.id.btn_pay_tapandgo};
		// Each method is offered where the school's flag for it, as ePayment reads them, is "1".
		String[] flags = {"ePayment_TopUpWithEWallet_Alipay", "ePayment_TopUpWithEWallet_WeChat", "ePayment_TopUpWithEWallet_TNG",
				"ePayment_TopUpWithEWallet_PPSApp", "ePayment_TopUpWithEWallet_Fps", "ePayment_TopUpWithEWallet_AlipayCN",
				"ePayment_TopUpWithEWallet_VisaMaster", "ePayment_TopUpWithEWallet_VisaCybersource",
				"ePayment_TopUpWithEWallet_MasterCybersource", "ePayment_TopUpWithEWallet_UnionPay",
				"ePayment_TopUpWithEWallet_Octopus", "ePayment_TopUpWithEWallet_Lusopay", "ePayment_TopUpWithEWallet_TapAndGo"};
		SurveyDao schoolFlags = new SurveyDao(app, 1);
		for (int i = 0; i < buttonIds.length; i++) {
			Button button = rootView.findViewById(buttonIds[i]);
			button.setVisibility("1".equals(schoolFlags.getSchoolFlag(school.schoolCode, flags[i])) ? View.VISIBLE : View.GONE);
			button.setOnClickListener(this);
			methodButtons.add(button);
		}
		try {
			// An enrolment's only amount is its fee, which the school's answer brings.
			if (enrolEventId == null) {
				updatePaymentAmounts(selectedAmount, null);
				send(request("GetPaymentFeeDataForApp", new JSONObject().put("StudentID", student.id).put("Amounts", new JSONArray(amounts))),
						new PaymentQueryCallback(this, 0), new PaymentQueryCallback(this, 1));
			} else {
				send(request("GetEnrolmentPaymentDataForApp", new JSONObject().put("StudentID", enrolStudentId).put("EnrolEventID", enrolEventId)),
						new PaymentQueryCallback(this, 2), new PaymentQueryCallback(this, 2));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getParentFragmentManager().popBackStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fills the amount grid. A fixed amount (a reprint or enrolment fee) is the only choice; a top-up
	 * offers TOP_UP_AMOUNTS. feeData, when given, maps an amount to the fee added to it.
	 */
	public final void updatePaymentAmounts(String amount, JSONObject feeData) throws JSONException {
		amounts.clear();
		amountLabels.clear();
		if (amount != null) {
			amounts.add(amount);
		} else {
			for (String value : TOP_UP_AMOUNTS) {
				amounts.add(value);
			}
		}
		for (String value : amounts) {
			String label = "$" + value;
			if (feeData != null && feeData.has(value)) {
				label += "\n(+$" + feeData.getString(value) + ")";
			}
			amountLabels.add(label);
		}
		if (amounts.size() == 1) {
			selectedIndex = 0;
			selectedAmount = amounts.get(0);
		}
		if (paymentAmountView != null) {
			paymentAmountView.setText(selectedAmount == null ? "" : "$" + selectedAmount);
		}
		if (amountGrid != null) {
			amountGrid.setAdapter(new AmountAdapter(this, getActivity(), amounts, amountLabels));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		selectedIndex = position;
		selectedAmount = amounts.get(position);
		paymentAmountView.setText("$" + selectedAmount);
		((AmountAdapter) amountGrid.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (selectedAmount == null) {
			showMessageDialog(getString(R.string.payment_choose_amount));
			return;
		}
		// The method of the tapped button, named as the payment records name their providers.
		String method = METHODS[methodButtons.indexOf(view)];
		for (Button button : methodButtons) {
			button.setEnabled(false);
		}
		requestPayment(method);
	}

	/**
	 * Asks the school for the payment data of the chosen amount, answered in the form the method's
	 * listener reads: TaskHolder kind 8 the Alipay order (startPayment), PaymentResponseListener kind
	 * 5 the WeChat Pay order (or a BOC bill / ICBC page) and its default kind the PPS app's deep link,
	 * PaymentResultListener kind 1 the TNG QR code, kind 4 a payment page and kind 6 the LusoPay token,
	 * PaymentRequestCallback kind 1 the Octopus token; TaskHolder kind 8 also the Tap & Go order
	 * (startPayment). An enrolment's payment is sent with its payment ID, a reprint card's with its
	 * application.
	 */
	public final void requestPayment(String method) {
		Object listener;
		switch (method) {
			case "alipay":
			case "alipaycn":
			case "tapandgo":
				listener = new TaskHolder(8, method, this, false);
				break;
			case "wechat":
				listener = new PaymentResponseListener(this, 5);
				break;
			case "ppsapp":
				listener = new PaymentResponseListener(this, 1);
				break;
			case "tng":
				listener = new PaymentResultListener(this, 1);
				break;
			case "lusopay":
				listener = new PaymentResultListener(this, 6);
				break;
			case "octopus":
				listener = new PaymentRequestCallback(this, 1);
				break;
			default:
				listener = new PaymentResultListener(this, 4);
				break;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("StudentID", student.id);
			params.put("Amount", selectedAmount);
			params.put("PaymentMethod", method);
			params.put("FromModule", fromModuleTag);
			if (enrollAccountId != null) {
				params.put("PaymentID", enrollAccountId);
			}
			if (reprintRecordId != -1) {
				params.put("ReprintRecordID", reprintRecordId);
			}
			send(request("GetTopUpPaymentDataForApp", params), listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The school answered with the Alipay order of the payment (merchantUID, merchantAccount,
	 * private_key, callback): the signed order is paid by the Alipay SDK on a thread of its own
	 * (TaskRunnable kind 5), whose result TaskRunnable kind 4 shows or looks up.
	 */
	public final void startPayment(String method, JSONObject methodResult) {
		if (method.equals("tapandgo")) {
			payWithTapNGo(selectedAmount, methodResult);
			return;
		}
		try {
			String payInfo = PayOrderSigner.buildSignedPayOrder(methodResult.getString("merchantUID"), methodResult.getString("merchantAccount"),
					pendingUniqueCode, app.getString(R.string.payment_options_title), selectedAmount, methodResult.getString("callback"),
					"5m", method, methodResult.getString("private_key"));
			new Thread(new TaskRunnable(5, this, payInfo)).start();
		} catch (JSONException e) {
			ViewUtils.showErrorMessage(app, R.string.payment_not_success, this, e);
		}
	}

	/**
	 * Pays in the Tap & Go wallet, as the gateway's To Pay does (paymentByTng.ToPayFragment.payWithTapNGo):
	 * the order (appId, apiKey, publicKey, callback) goes to the wallet's SDK, and the wallet's
	 * result comes back to onActivityResult (100); without the wallet its store page opens.
	 */
	public final void payWithTapNGo(String amount, JSONObject methodResult) {
		enableAllButtons(this);
		if (!isAppInstalled("com.hktpayment.tapngo")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hktpayment.tapngo"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}
		try {
			TapNGoPayment payment = new TapNGoPayment(methodResult.getString("appId"), methodResult.getString("apiKey"),
					methodResult.getString("publicKey"));
			tapNGoUniqueCode = methodResult.getString("uniqueCode");
			double payAmount = Double.parseDouble(methodResult.optString("NewAmount", amount));
			payment.setOrder(tapNGoUniqueCode, String.format("%.2f", payAmount), methodResult.getString("callback"));
			payment.startPayment(getActivity(), this);
		} catch (DoPaymentException e) {
			boolean noWallet = e.getMessage().equals("Cannot find Wallet on this device, or the installed Wallet do not support this SDK version");
			showMessageDialog(AppUtils2.getMessage(app, noWallet ? "SS200" : "SS999"));
		} catch (JSONException e) {
			ViewUtils.showErrorMessage(app, R.string.payment_not_success, this, e);
		}
	}

	/** Asks the school whether the Tap & Go payment is made; PaymentResultListener kind 2 then looks it up. */
	public final void confirmTapNGoPayment() {
		try {
			JSONObject params = new JSONObject().put("StudentID", student.id).put("UniqueCode", tapNGoUniqueCode);
			send(request("SyncPaymentDataByUniqueCode", params), new PaymentResultListener(this, 2), new PaymentResultListener(this, 2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** BOC Pay: its payment URL opens in the browser, like the other web payments. */
	public final void startBocPayment(JSONObject methodResult) {
		openUnionPayWebView(methodResult.optString("paymentUrl", ""));
	}

	public final void openUnionPayWebView(String paymentUrl) {
		enableAllButtons(this);
		// The payment page's return (onActivityResult, 2000) looks the payment up.
		startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)), 2000);
	}

	/** Asks the school for the state of the payment with uniqueCode; PaymentRequestCallback type 0 shows it. */
	public final void queryReturnSchoolPayment(String uniqueCode) {
		if (uniqueCode == null) {
			return;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("StudentID", student.id);
			params.put("UniqueCode", uniqueCode);
			send(request("GetPaymentStatusByUniqueCode", params), new PaymentRequestCallback(this, 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Queries the payment that the payment app came back from. */
	public final void queryReturnedPayment() {
		queryReturnSchoolPayment(pendingUniqueCode);
	}

	public final boolean isAppInstalled(String packageName) {
		try {
			getActivity().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public final void showMessageDialog(String message) {
		if (getActivity() == null) {
			return;
		}
		enableAllButtons(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.confirm, null);
		builder.setMessage(message);
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2000 || requestCode == 3000 || requestCode == 5000) {
			queryReturnedPayment();
		} else if (requestCode == 100) {
			// The Tap & Go wallet's result: "0" when it says the payment went through.
			String result = resultCode == Activity.RESULT_OK ? new PayResultParser(app, data).resultCode : null;
			if ("0".equals(result)) {
				confirmTapNGoPayment();
			} else {
				showMessageDialog(app.getString(R.string.payment_not_success));
			}
		}
	}

	private JSONObject request(String method, JSONObject params) throws JSONException {
		JSONObject eClassRequest = new JSONObject();
		eClassRequest.put("RequestMethod", method);
		eClassRequest.put("Request", params);
		eClassRequest.put("SessionID", MyApplication.getSessionId(paymentSettings.accountId, app));
		return new JSONObject().put("eClassRequest", eClassRequest);
	}

	private void send(JSONObject request, Object listener) {
		send(request, listener, new PaymentRequestCallback(this, 0));
	}

	private void send(JSONObject request, Object listener, com.android.volley.Response.ErrorListener errorListener) {
		JSONObject encrypted = apiClient.encryptRequest(request.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(school.intranetUrl + "eclassappapi/index.php", encrypted,
				(com.android.volley.Response.Listener<JSONObject>) listener, errorListener);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		AudioPlayer.getInstance(app).getRequestQueue().add(jsonRequest);
	}
}
