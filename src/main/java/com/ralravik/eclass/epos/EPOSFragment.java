package com.ralravik.eclass.epos;

import app.background.DialogClickListener;
import app.background.PermissionRequestListener;

import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.net.ToolbarHelper;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import app.model2.AppUtils;

import app.compat2.CompatHelper;
import app.shared.TaggedHandler;
import app.util.ActionReceiver;

import app.data.AppDataHelper;

import app.core.EClassDatabase;

import app.dispatch2.TaskRunnable;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import webview.WebViewSupport;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ePOS shop of the school in a WebView, opened from the drawer (MainActivity) or a push
 * message. The page comes from the stored ePOS SSO URL. An order is paid by the page's payment
 * link for a method (payOrder), whose answer is handled by EposResponseCallback (PPS, WeChat Pay or
 * a QR code page), OctopusTngResponseHandler (Octopus, TNG), PaymentResponseHandler (LusoPay, a
 * payment page) or TaggedHandler kind 22 (Alipay, through TaskRunnable kind 25, whose result
 * reloads the page: EPOSTaskRunnable kind 0). Coming back from a payment app (request codes 2000
 * PPS, 3000 TNG, 5000 Octopus) has the payments confirmed (OctopusTngResponseHandler kind 0), which
 * reloads the page; WeChat's answer reloads it through ActionReceiver kind 2 (EPOSTaskRunnable kind 1).
 */
public class EPOSFragment extends Fragment {

	public MyApplication app;
	public AppDataHelper requestHelper;
	public EClassDatabase database;
	public SharedPreferences preferences;

	public View rootView;
	public WebView webView;
	public ProgressBar progressBar;

	public String url;
	public boolean pageLoaded;
	public int accountId;
	public int studentId;
	public boolean useWebView;

	public LocalizedOption parent;
	public SchoolInfo school;
	public BilingualItem student;

	/** Set while the PPS app pays (request code 2000). */
	public boolean paymentInProgress;
	/** Set while the TNG app pays (request code 3000). */
	public boolean tngPaymentStarted;

	/**
	 * Shows the message for an ErrorCode of the school's reply: 0 and 1 have their own texts, 2 and
	 * 3 name the 10-minute wait; any other code gives the generic failure text.
	 */
	public static void handleErrorCode(EPOSFragment fragment, String code, boolean showTimeout) {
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
		fragment.showMessage(errorText);
	}

	/** Opens the QR code payment page (BOC Bill, ICBC) in the browser. */
	public static void showQrCodePayment(EPOSFragment fragment, String qrCodeUrl) {
		fragment.openPaymentPage(qrCodeUrl);
	}

	/**
	 * Pays in the WeChat app with the prepaid order of the reply. Without WeChat the user is told
	 * that the payment did not succeed; WeChat's answer comes as the broadcast
	 * com.ralravik.eclass.wechatpay, which ActionReceiver kind 2 takes.
	 */
	public static void startAppPayment(EPOSFragment fragment, String appId, String partnerId, String packageValue,
			String prepayId, String nonceStr, String timeStamp, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(fragment.getActivity(), appId, false);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
			return;
		}
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.packageValue = packageValue;
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		if (!api.sendReq(request)) {
			fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
			return;
		}
		IntentFilter filter = new IntentFilter("com.ralravik.eclass.wechatpay");
		if (Build.VERSION.SDK_INT >= 34) {
			CompatHelper.registerExportedReceiver(fragment.app, new ActionReceiver(fragment, 2), filter);
		} else {
			fragment.app.registerReceiver(new ActionReceiver(fragment, 2), filter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		app = (MyApplication) getActivity().getApplicationContext();
		Bundle arguments = getArguments();
		if (arguments != null) {
			accountId = arguments.getInt("AppAccountID");
			studentId = arguments.getInt("AppStudentID");
		}
		requestHelper = new AppDataHelper(app.getAesKey());
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		database = new EClassDatabase(app);
		student = database.getStudent(studentId);
		parent = database.getParentByAccount(accountId);
		school = database.getSchoolByCode(student.schoolCode);
		// As for the other SSO modules, the stored URL already carries a query string.
		url = AppUtils.getStoredValue(app, "ePOSSsoUrl", student.schoolCode, parent.id)
				+ "&parLang=" + AppUtils.getAppLanguage() + "&StudentID=" + student.id;
		useWebView = WebViewSupport.isWebViewAvailable();
		if (useWebView) {
			AppUtils.clearCookies(app);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!useWebView) {
			return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), getString(R.string.nav_epos), R.drawable.ic_menu_white_24dp);
		}
		rootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
		progressBar = rootView.findViewById(R.id.schoolinfo_webview_progressbar);
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.nav_epos));
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

		webView = rootView.findViewById(R.id.schoolinfo_webview);
		webView.setWebViewClient(new EPOSWebViewClient());
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeHandler(this, 17));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setDownloadListener(new AttachmentDownloadListener(this, 10));
		if (url != null) {
			pageLoaded = true;
			webView.loadUrl(url);
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		((MainActivity) getActivity()).openDrawer();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setCheckedNavItem(32, 0);
	}

	/** Reloads the shop page, so that it shows the records after a payment. */
	public final void refreshRecords() {
		if (webView != null && url != null) {
			pageLoaded = true;
			webView.loadUrl(url);
		}
	}

	/** A message with one button; the button reloads the page (DialogClickListener action 15). */
	public final void showMessage(String message) {
		if (getActivity() == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 15));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.create().show();
	}

	/** The payment was taken: the page is reloaded to show it. */
	public final void showPaymentResult(JSONObject methodResult) {
		refreshRecords();
	}

	/**
	 * The reply to a payment request for paymentMethod: an Alipay order (pay_info) is paid in the
	 * Alipay app, a payment URL opens in the browser, anything else reloads the page.
	 */
	public final void handlePaymentResult(String paymentMethod, JSONObject methodResult) {
		String payInfo = methodResult.optString("pay_info", "");
		if (!payInfo.isEmpty()) {
			startAlipayPayment(payInfo);
			return;
		}
		String paymentUrl = methodResult.optString("paymentUrl", "");
		if (!paymentUrl.isEmpty()) {
			openPaymentPage(paymentUrl);
			return;
		}
		showPaymentResult(methodResult);
	}

	/**
	 * Asks the school for the payment of the order by method (GetEPOSPaymentDataForApp), whose
	 * answer goes to that method's handler; any method not named pays on a payment page.
	 */
	public final void payOrder(String orderId, String method) {
		Object handler;
		switch (method) {
			case "PPSAPP":
				handler = new EposResponseCallback(this, 0);
				break;
			case "WECHAT":
				handler = new EposResponseCallback(this, 2);
				break;
			case "OCTOPUS":
				handler = new OctopusTngResponseHandler(this, 3);
				break;
			case "TNG":
				handler = new OctopusTngResponseHandler(this, 4);
				break;
			case "LUSOPAY":
				handler = new PaymentResponseHandler(this, 4);
				break;
			case "ALIPAY":
				handler = new TaggedHandler(this, method, null);
				break;
			default:
				handler = new PaymentResponseHandler(this, 2);
				break;
		}
		try {
			send("GetEPOSPaymentDataForApp", new JSONObject().put("StudentID", student.id).put("OrderID", orderId)
					.put("PaymentMethod", method), (Response.Listener) handler,
					handler instanceof TaggedHandler ? new PaymentResponseHandler(this, 0) : (Response.ErrorListener) handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back from a payment app: where the answer asked for it (need_refresh), the school hands the
	 * student's ePOS payments on (RefreshEPOSPaymentDataForApp) and OctopusTngResponseHandler kind 0
	 * then reloads the page; else the page reloads at once.
	 */
	public final void confirmPayment() {
		if (!preferences.getBoolean("need_refresh" + student.id + "_" + student.schoolCode, false)) {
			refreshRecords();
			return;
		}
		try {
			OctopusTngResponseHandler handler = new OctopusTngResponseHandler(this, 0);
			send("RefreshEPOSPaymentDataForApp", new JSONObject().put("StudentID", student.id), handler, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Sends a request to the school's web service, encrypted with the school's key. */
	private void send(String method, JSONObject params, Response.Listener listener, Response.ErrorListener errorListener)
			throws JSONException {
		JSONObject eClassRequest = new JSONObject().put("RequestMethod", method).put("Request", params)
				.put("SessionID", MyApplication.getSessionId(accountId, app));
		JsonObjectRequest request = new JsonObjectRequest(school.intranetUrl + "eclassappapi/index.php",
				requestHelper.encryptRequest(new JSONObject().put("eClassRequest", eClassRequest).toString()), listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		ToolbarHelper.addToRequestQueue(app, request);
	}

	/** Opens a payment page in the browser; coming back confirms the payment (request code 2000). */
	public final void openPaymentPage(String paymentUrl) {
		startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)), 2000);
	}

	/** Pays orderInfo with Alipay on a worker thread (TaskRunnable kind 25). */
	public final void startAlipayPayment(String orderInfo) {
		new Thread(new TaskRunnable(25, this, orderInfo)).start();
	}

	public final boolean isAppInstalled(String packageName) {
		try {
			getActivity().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Codes 1 and 2 explain storage. The button hands the code on to PermissionRequestListener
	 * kind 11.
	 */
	public final void showPermissionDialog(int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 11, this));
		builder.setMessage(getString(R.string.permission_storage_explantion));
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2000:
				paymentInProgress = false;
				confirmPayment();
				break;
			case 3000:
				tngPaymentStarted = false;
				confirmPayment();
				break;
			case 5000:
				confirmPayment();
				break;
			default:
				break;
		}
	}

	/** A payment link (epos_payment_redirect.php, OrderID, PaymentMethod) pays the order; other URLs load here. */
	public class EPOSWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String link) {
			if (link.contains("epos_payment_redirect.php")) {
				Uri uri = Uri.parse(link);
				payOrder(uri.getQueryParameter("OrderID"), uri.getQueryParameter("PaymentMethod"));
				return true;
			}
			return super.shouldOverrideUrlLoading(view, link);
		}
	}
}
