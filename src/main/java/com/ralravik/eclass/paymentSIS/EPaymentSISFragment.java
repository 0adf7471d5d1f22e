package com.ralravik.eclass.paymentSIS;

import app.background.DialogClickListener;
import app.callback.MultiCallback;
import app.core.EClassDatabase;
import app.data.AppDataHelper;
import app.dialog.CancelClickListener;
import app.dispatch2.TaskRunnable;
import app.dispatch3.SwitchDispatcher;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.valrivo.WebChromeHandler;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import org.json.JSONObject;

/**
 * The SIS ePayment page of a student in a WebView, opened from the drawer (nav_epayment_sis).
 * loadPaidItems asks the school for the page of the student's payment items (MultiCallback kind
 * 11; a failed request goes to SwitchDispatcher kind 11, which shows showAlert) and shows it
 * (showPaymentResult). An Alipay link in the page (carrying pay_info) is paid in the Alipay app
 * on a worker thread (TaskRunnable kind 29); its result (TaskRunnable kind 28) loads the items
 * again on success, or shows the failure, whose button (DialogClickListener action 16) loads them
 * again.
 */
public class EPaymentSISFragment extends Fragment {

	public MyApplication app;
	public AppDataHelper apiClient;
	public EClassDatabase database;

	public View rootView;
	public WebView webView;
	public ProgressBar progressBar;

	public int accountId;
	public int studentId;
	public int moduleTag;
	public String sessionId;

	public LocalizedOption parent;
	public SchoolInfo school;
	public BilingualItem student;

	/** Asks the school for the student's payment page, unless the fragment has left its activity. */
	public static void loadPaidItems(EPaymentSISFragment fragment) {
		if (!fragment.isAdded() || fragment.webView == null) {
			return;
		}
		fragment.progressBar.setVisibility(View.VISIBLE);
		JSONObject request = EClassRequestBuilder.buildSISPaymentPageRequest(fragment.student.id, fragment.parent.id,
				fragment.sessionId);
		String url = fragment.school.intranetUrl + "eclassappapi/index.php";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, fragment.apiClient.encryptRequest(request.toString()),
				new MultiCallback(fragment, 11), new SwitchDispatcher(fragment, 11));
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		ToolbarHelper.addToRequestQueue(fragment.app, jsonRequest);
	}

	/**
	 * The message for an ErrorCode of the school's reply: 0 and 1 have their own texts, 2 and 3
	 * name the 10-minute wait; any other code gives the generic failure text.
	 */
	public static void handleErrorCode(EPaymentSISFragment fragment, String code) {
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
		fragment.showErrorDialog(errorText);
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
			moduleTag = arguments.getInt("moduleTag", 22);
		}
		apiClient = new AppDataHelper(app.getAesKey());
		database = new EClassDatabase(app);
		student = database.getStudent(studentId);
		parent = database.getParentByAccount(accountId);
		school = database.getSchoolByCode(student.schoolCode);
		sessionId = MyApplication.getSessionId(accountId, app);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
		progressBar = rootView.findViewById(R.id.schoolinfo_webview_progressbar);
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.nav_epayment_sis));
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

		webView = rootView.findViewById(R.id.schoolinfo_webview);
		webView.setWebViewClient(new SISWebViewClient());
		webView.setWebChromeClient(new WebChromeHandler(this, 25));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loadPaidItems(this);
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
		((MainActivity) getActivity()).setCheckedNavItem(0, R.id.nav_epayment_sis);
	}

	/** The school's reply with no error: its PaymentUrl is the page of the student's items. */
	public final void showPaymentResult(JSONObject result) {
		progressBar.setVisibility(View.GONE);
		String pageUrl = result.optString("PaymentUrl", "");
		if (pageUrl.isEmpty()) {
			showErrorDialog(app.getString(R.string.payment_not_success));
			return;
		}
		webView.loadUrl(pageUrl);
	}

	/** A message whose button only closes it. */
	public final void showErrorDialog(String message) {
		progressBar.setVisibility(View.GONE);
		if (getActivity() == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.confirm, new CancelClickListener(16));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.create().show();
	}

	/** A message whose button loads the payment items again (DialogClickListener action 16). */
	public final void showAlert(String message) {
		progressBar.setVisibility(View.GONE);
		if (getActivity() == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 16));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.create().show();
	}

	/** Pays orderInfo with Alipay on a worker thread (TaskRunnable kind 29, the default branch). */
	public final void startAlipayPayment(String orderInfo) {
		new Thread(new TaskRunnable(29, this, orderInfo)).start();
	}

	/** An Alipay link (carrying pay_info) pays in the Alipay app; other URLs load here. */
	public class SISWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String link) {
			if (link.contains("pay_info=")) {
				startAlipayPayment(Uri.parse(link).getQueryParameter("pay_info"));
				return true;
			}
			return super.shouldOverrideUrlLoading(view, link);
		}
	}
}
