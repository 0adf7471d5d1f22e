/*
 * Shows a payment page in a WebView and turns the page's redirects to known return URLs into
 * in-app navigation. onCreate reads the URL, entry-point flags and payment details from the
 * arguments. onCreateView then builds the WebView, or a toolbar-only view when none is available,
 * and onViewCreated loads the URL. EPaymentWebViewClient inspects each navigated URL's success,
 * cancel, time and tx parameters. It then pops the back stack, calls navigateBack, finishes the
 * enrollment activity or opens a PaymentCompleteFragment, reading the fields onCreate set.
 */
package com.ralravik.eclass.paymentByTng;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.core.EClassDatabase;
import app.data.AppDataHelper;
import app.epayment.EPaymentFragment;
import app.request.EClassRequestBuilder;
import app.valrivo.WebChromeHandler;
import app.model.LocalizedOption;
import app.net.ToolbarHelper;
import app.payment.PaymentCompleteFragment;
import webview.WebViewSupport;
import app.model2.AppUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.R;
import com.ralravik.eclass.eenrolment.EEnrollmentPaymentActivity;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.includes.MyApplication;

import java.util.Date;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class EPaymentWebViewFragment extends Fragment{

	// Data
	public int accountId, studentId;
	/**
	 * Replaced in onCreate by the "paymentUrl" argument, which may be null; onViewCreated skips
	 * loading in that case.
	 */
	public String paymentUrl = "";
	public int moduleTag;
	public String paymentTitle, paymentAmount, serviceProvider;
	/**
	 * Read from the arguments only so navigateBack can hand them back to the paymentByTng list
	 * when isFromTngFragment is set.
	 */
	public boolean isAlipay, isTapAndGo, isFps, isVisaMaster, isWeChatPay, isMultiplePayment;
	public Bundle arguments;
	/**
	 * Holds the last dialog shown; while it is still showing, further failing redirects do not
	 * stack another one.
	 */
	public AlertDialog alertDialog;

	// Databases
	public EClassDatabase dataHelper;
	public LocalizedOption accountRecord;
	
	// Cast classes
	public MyApplication app;
	
	// Views
	public View rootView;

	// Whether the WebView is used
	public boolean useWebView;

	// Views		
	public ProgressBar progressBar;
	public WebView webView;

	// Data
	public Boolean isFromENotice = false;
	/**
	 * isFromTopUp and isFromTngFragment choose navigateBack's branch, with top-up checked first.
	 * isFromENotice sets the title and gates the notice redirect. isFromEEnrollment gates the
	 * enrollment redirect and keeps cookies.
	 */
	public Boolean isFromTopUp = false;
	public Boolean isFromTngFragment = false;
	public Boolean isFromEEnrollment = false;

	/**
	 * Rebuilds the list screen the payment started from. Both flagged branches pop back to and
	 * including entry 0, which empties the back stack, then push a fresh list fragment.
	 * commitAllowingStateLoss lets this run from a dialog click even after the activity saved its
	 * state. With neither flag set, only the top entry is popped.
	 */
	public static void navigateBack(EPaymentWebViewFragment fragment) {

		// Coming from top-up
		if(fragment.isFromTopUp){

			// Back to list
			FragmentManager fragManager = fragment.getActivity().getSupportFragmentManager(); //Important to get the SupportFragmentManager

			// Pop back to the first back stack entry
			if(fragManager.getBackStackEntryCount() > 0) fragManager.popBackStack(fragManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// Check whether payment or enotice is the entry point
			Bundle bundle = fragment.getArguments();
			int intranetNoticeId;
			if(bundle != null){
				intranetNoticeId = bundle.getInt("IntranetNoticeID", -1);
			}else{
				intranetNoticeId = -1;
			}

			// -1 means no notice, whether the key is absent or the arguments are null; any other
			// id reopens that notice instead of the payment list.
			if(intranetNoticeId!=-1){
				// Jump to the notice fragment
				Fragment nextFragment = new ENoticeWebViewFragment();
				Bundle paramBundle = new Bundle();
				paramBundle.putInt("IntranetNoticeID", intranetNoticeId);
				paramBundle.putInt("AppAccountID", fragment.accountId);
				paramBundle.putInt("AppStudentID", fragment.studentId);

				nextFragment.setArguments(paramBundle);

				FragmentManager fm = fragManager;
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fl_main_container, nextFragment, "ENoticeWebViewFragment");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();

			}else{

				Fragment nextFragment = new EPaymentFragment();
				Bundle paramBundle = new Bundle();
				paramBundle.putInt("AppAccountID", fragment.accountId);
				paramBundle.putInt("AppStudentID", fragment.studentId);
				paramBundle.putBoolean("BackFromReload", true);
				paramBundle.putInt("moduleTag", fragment.moduleTag);

				nextFragment.setArguments(paramBundle);

				FragmentManager fm = fragManager;
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fl_main_container, nextFragment, "EPaymentFragment");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();

			}

		// If user click from tng fragment
		}else if(fragment.isFromTngFragment) {

			// Back to list
			FragmentManager fragManager = fragment.getActivity().getSupportFragmentManager(); //Important to get the SupportFragmentManager

			// Pop back to the first back stack entry
			if (fragManager.getBackStackEntryCount() > 0) fragManager.popBackStack(fragManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// Prepare fragment
			Fragment nextFragment = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
			Bundle paramBundle = new Bundle();
			paramBundle.putInt("AppAccountID", fragment.accountId);
			paramBundle.putInt("AppStudentID", fragment.studentId);
			paramBundle.putBoolean("isAlipay", fragment.isAlipay);
			paramBundle.putBoolean("isTapAndGo", fragment.isTapAndGo);
			paramBundle.putBoolean("isFps", fragment.isFps);
			paramBundle.putBoolean("isVisaMaster", fragment.isVisaMaster);
			paramBundle.putBoolean("isWeChatPay", fragment.isWeChatPay);
			paramBundle.putBoolean("isMultiplePayment", fragment.isMultiplePayment);
			paramBundle.putBoolean("BackFromReload", true);
			paramBundle.putInt("moduleTag", fragment.moduleTag);

			nextFragment.setArguments(paramBundle);

			FragmentManager fm = fragManager;
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_main_container, nextFragment, "EPaymentTngFragment");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();

		}else{
			fragment.getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	    
		
		setHasOptionsMenu(true);

		// Prepare data
		arguments = getArguments();
		paymentUrl = arguments.getString("paymentUrl");
		studentId = arguments.getInt("AppStudentID");
		accountId = arguments.getInt("AppAccountID");
		isAlipay = arguments.getBoolean("isAlipay", false);
		isTapAndGo = arguments.getBoolean("isTapAndGo", false);
		isFps = arguments.getBoolean("isFps", false);
		isVisaMaster = arguments.getBoolean("isVisaMaster", false);
		isWeChatPay = arguments.getBoolean("isWeChatPay", false);
		isMultiplePayment = arguments.getBoolean("isMultiplePayment", false);
		serviceProvider = arguments.getString("serviceProvider");
		isFromENotice = arguments.getBoolean("IsFromENotice", false);
		isFromTopUp = arguments.getBoolean("IsFromTopUp", false);
		isFromTngFragment = arguments.getBoolean("IsFromTngFragment", false);
		isFromEEnrollment = arguments.getBoolean("IsFromEEnrollmentFragment", false);
		arguments.getBoolean("isFromEPOSFragment", false);

		// Defaults to 13 when absent and is forwarded unchanged to whichever fragment opens next.
		moduleTag = arguments.getInt("moduleTag", 13);

		// Only used to build the payment record shown after an enrollment payment.
		paymentTitle = arguments.getString("paymentTitleForEnroll");
		paymentAmount = arguments.getString("paymentAmountForEnroll");

		// Casts
		app = ((MyApplication)getActivity().getApplicationContext());
		
		// Get instance of databases
		dataHelper = new EClassDatabase(getActivity());
		new AppDataHelper(app.getAesKey());
		new EClassRequestBuilder();

		// Get data
		accountRecord = dataHelper.getParentByAccount(accountId);
		dataHelper.getStudent(studentId);
		dataHelper.getSchoolByCode(accountRecord.schoolCode);
		
		MyApplication.getSessionId(accountId, getActivity().getApplicationContext());

		//  Use webview or not
		useWebView = WebViewSupport.isWebViewAvailable();
		// Cookies are cleared before every payment except one from enrollment, whose page keeps
		// the existing cookies.
		if ( (!isFromEEnrollment) && useWebView) {
			AppUtils.clearCookies(app);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Parameters check
		if (!useWebView) {
			// Without a WebView the fragment shows only a toolbar, and onViewCreated returns
			// before touching the unset webView.
			return WebViewSupport.inflateToolbarView(
					inflater, container, (AppCompatActivity) getActivity(),
                    isFromENotice ? getString(R.string.enotice) : (getString(R.string.payment)),
					R.drawable.ic_arrow_back_white_24dp);
		}

		// Render views
		rootView = inflater.inflate(R.layout.fragment_enotice_webview_new, container, false);
																
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_enotice_webview_progressbar);
		
		webView = (WebView)rootView.findViewById(R.id.wv_enotice_webview);

		// Init toolbar.
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(isFromENotice ? getString(R.string.enotice) : getString(R.string.payment));
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);
		
		// The custom client routes each navigation through shouldOverrideUrlLoading below.
		webView.setWebViewClient(new EPaymentWebViewClient());
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeHandler(this, 24));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		
		// LOAD_NO_CACHE makes each payment page load come from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Zoom controls without on-screen buttons
		webView.getSettings().setBuiltInZoomControls(true);	
		webView.getSettings().setDisplayZoomControls(false);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Parameters check
		if(!useWebView) return;

		// Load the website url
		if(paymentUrl != null){
			webView.loadUrl(paymentUrl);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				// The toolbar's back arrow pops a single entry, without the rebuilding that
				// navigateBack does.
				getFragmentManager().popBackStack();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}

	}
		
	/**
	 * Stores nothing; the state is rebuilt from the arguments in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	public class EPaymentWebViewClient extends WebViewClient {

		/**
		 * Pops back to and including entry 1, leaving only entry 0; with fewer than two entries it
		 * does nothing. The (dialog, id) signature lets it serve as a dialog button listener, and
		 * direct calls pass null and 0.
		 */
		void handlePopToNotice(DialogInterface dialog, int id) {
			// Back to list
			FragmentManager fragManager = getActivity().getSupportFragmentManager(); //Important to get the SupportFragmentManager

			// Pop back to the second back stack entry
			if(fragManager.getBackStackEntryCount() > 1) fragManager.popBackStack(fragManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		void handleNavigateBack(DialogInterface dialog, int id) {
			navigateBack(EPaymentWebViewFragment.this);
		}

		/**
		 * Only works when hosted by EEnrollmentPaymentActivity; with any other host the cast
		 * fails, the exception is printed and nothing happens.
		 */
		void handleExit(DialogInterface dialog, int which){
			try {
				((EEnrollmentPaymentActivity) getActivity()).finishWithResult();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url){
			// isPaySuccess ends true only for success=1, and a missing or different value makes it
			// false, e.g. "?success=0" or no query. It stays true only if reading the parameter
			// throws, as it does for a non-hierarchical URI.
			Uri uri = Uri.parse(url);
			boolean isPaySuccess = true;

			try {

				String success = uri.getQueryParameter("success");
				isPaySuccess = (success != null && success.equals("1"));

			}catch(Exception e){
				e.printStackTrace();
			}

			FragmentActivity fragmentActivity = getActivity();
			// The dialog is prepared for every URL but shown only by the failure branches, each of
			// which sets its own confirm action.
			AlertDialog.Builder paymentNotSuccessAlert = new AlertDialog.Builder(fragmentActivity);
			paymentNotSuccessAlert.setMessage(app.getString(R.string.payment_not_success));
			paymentNotSuccessAlert.setCancelable(false);

			// Consumed even when isFromENotice is false, so the WebView never loads this page.
			if (url.contains("back_to_notice_list.php")) {
				if(isFromENotice){

					// Payment not success, show dialog, for listening to user action and redirect back to notice screen
					if(!isPaySuccess){
						paymentNotSuccessAlert.setPositiveButton(R.string.confirm, this::handlePopToNotice);
						if(!(alertDialog != null && alertDialog.isShowing())){
							alertDialog = paymentNotSuccessAlert.create();
							alertDialog.show();
						}
					}else{
						handlePopToNotice(null, 0);
					}

				}
				return true;
			}
			// Handled for every entry point; navigateBack picks the destination from the flags.
			if(url.contains("back_to_payment_list.php")){

				// Payment not success, show dialog before navigating back
				if(!isPaySuccess) {
					paymentNotSuccessAlert.setPositiveButton(R.string.confirm, this::handleNavigateBack);
					if (!(alertDialog != null && alertDialog.isShowing())) {
						alertDialog = paymentNotSuccessAlert.create();
						alertDialog.show();
					}
				}else{
					handleNavigateBack(null, 0);
				}
				return true;
			}
			if(url.contains("back_to_enrollment_list.php")){
				if(isFromEEnrollment){
					try{
						String success = uri.getQueryParameter("success");
						// Both 1 and 0 count as a finished transaction and open the result screen,
						// with pay_success telling them apart. Any other or missing value is
						// treated as cancelled or failed.
						if(success != null && (success.equals("1") || success.equals("0"))) {

							String time = uri.getQueryParameter("time");
							String tx = uri.getQueryParameter("tx");

							JSONObject paymentRecord = new JSONObject();
							paymentRecord.put("Title", paymentTitle);
							paymentRecord.put("Amount", paymentAmount);
							if (time != null && !time.equals("")) {
								// time is in seconds and is scaled to milliseconds; a non-numeric
								// value throws, is caught below, and no navigation happens.
								long timeLong = Long.parseLong(time);
								paymentRecord.put("PaymentDate", DateFormat.format("yyyy-MM-dd HH:mm", new Date(timeLong * 1000)).toString());
							}
							// JSONObject.put with a null value removes the key, so a missing tx,
							// title, amount or provider is left out of the record.
							paymentRecord.put("ServiceProviderTxNo", tx);
							paymentRecord.put("ServiceProvider", serviceProvider);

							// Prepare fragment
							Fragment fragment = new PaymentCompleteFragment();
							Bundle paramBundle = new Bundle();
							paramBundle.putInt("AppAccountID", accountId);
							paramBundle.putInt("AppStudentID", studentId);
							paramBundle.putString("PaymentRecordJson", paymentRecord.toString());
							paramBundle.putString("FromModuleTag", "EEnrolmentFragment");
							paramBundle.putInt("moduleTag", moduleTag);
							paramBundle.putBoolean("pay_success", (success.equals("1")));
							fragment.setArguments(paramBundle);

							FragmentManager fm = getActivity().getSupportFragmentManager();

							FragmentTransaction fragmentTransaction = fm.beginTransaction();
							fragmentTransaction.replace(R.id.fl_main_container, fragment, "EPaymentV2CompleteFragment");
							// Replaced without addToBackStack, so Back from the result screen does
							// not return to this WebView.
							fragmentTransaction.commit();


						// For payment cancelled or failed
						}else{
							String cancelled = uri.getQueryParameter("cancel");

							// An explicit cancel exits straight away; other failures wait for the
							// user to confirm the dialog.
							if(cancelled != null && cancelled.equals("1")){
								handleExit(null, 0);

							}else {
								// For payment failed
								paymentNotSuccessAlert.setPositiveButton(R.string.confirm, this::handleExit);
								if (!(alertDialog != null && alertDialog.isShowing())) {
									alertDialog = paymentNotSuccessAlert.create();
									alertDialog.show();
								}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			// Enrollment URLs and all others reach the default handling, which leaves loading to
			// the WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}
			
	}


}
