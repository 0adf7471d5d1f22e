/*
 * Builds a notice page whose URL is either given or assembled from the stored enotice row plus
 * language, time and an authorization code, then loads it in a WebView. The page and the app talk
 * through intercepted URLs: the sign-complete page, the PDF viewer, and a pay_info link that
 * starts Alipay. Every request to the school is a JSON envelope encrypted with the app's AES key
 * and posted to the school's eclassappapi endpoint. File inputs on the page are answered through
 * filePathCallback once the chooser returns. Permission codes 1, 2 and 4 run in a loop:
 * explanation dialog, permission result, then the chooser.
 */
package com.ralravik.eclass.enotice;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import app.background.DialogClickListener;
import app.background.PermissionRequestListener;

import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.net.ToolbarHelper;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import app.view.tree.TaggedWrapper;

import app.model2.AppUtils;

import app.data.AppDataHelper;

import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;

import app.dispatch2.TaskRunnable;

import app.audio.AudioPlayer;

import androidx.core.content.PermissionChecker;

import webview.WebViewSupport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.file.PdfActivity;
import com.ralravik.eclass.main.MainActivity;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one eNotice in a WebView for reading and signing. The page comes from the SignURL
 * argument; without it the notice is looked up in the local enotice table by IntranetNoticeID.
 * The star in the menu marks the notice as highlighted, and an Alipay payment asked for by the
 * page is paid through TaskRunnable kinds 24 and 23, which then send the pending payment request.
 */
@SuppressLint("NewApi")
public class ENoticeWebViewFragment extends Fragment {

	public MyApplication app;
	public AppDataHelper requestHelper;
	public EClassDatabase database;
	public Bundle arguments;

	public View rootView;
	public WebView webView;
	public ProgressBar progressBar;

	public String signUrl;
	/**
	 * Both notice IDs default to -1 when the argument is absent. An intranetNoticeId of -1 also
	 * hides the star and skips the table lookup.
	 */
	public int appNoticeId;
	public int intranetNoticeId;
	public int accountId;
	public int studentId;
	/**
	 * Starts from the IsHighlightedNotice argument and is overwritten by the stored IsHighlighted
	 * column when the row is looked up. It picks the menu icon and the value sendStarRequest asks
	 * for.
	 */
	public boolean isStarred;
	/**
	 * False when no WebView can be used. In that case only a toolbar view is built, and neither
	 * the page nor its views are set up.
	 */
	public boolean useWebView;

	public LocalizedOption parent;
	public SchoolInfo school;
	public BilingualItem student;

	/**
	 * Set by the notice list (NoticeListFragment) that opened this page; its list is reloaded when
	 * the notice has been signed.
	 */
	public TaggedWrapper callback;

	/**
	 * The page's pending file request. onActivityResult answers it once with the picked URI, the
	 * camera file, or null, and then clears it.
	 */
	public ValueCallback filePathCallback;
	/**
	 * The "file:" URI of the temporary photo made by the latest chooser. It is used when the
	 * chooser result carries no data.
	 */
	public String cameraImagePath;

	/** The payment request sent once Alipay reports success; null while no payment is running. */
	public JSONObject pendingPaymentRequest;

	/**
	 * Codes "0" to "3" each get their own text, and "2" and "3" are formatted with "10". Any other
	 * code keeps the generic failure text. The dialog's only button leaves the page.
	 */
	public static void showPaymentError(ENoticeWebViewFragment fragment, String code, boolean showTimeout) {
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
		fragment.showDialog(errorText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		app = (MyApplication) getActivity().getApplicationContext();
		arguments = getArguments();
		// Without SignURL, onViewCreated looks the notice up by IntranetNoticeID.
		signUrl = arguments.getString("SignURL");
		appNoticeId = arguments.getInt("AppNoticeID", -1);
		intranetNoticeId = arguments.getInt("IntranetNoticeID", -1);
		accountId = arguments.getInt("AppAccountID");
		studentId = arguments.getInt("AppStudentID");
		isStarred = arguments.getInt("IsHighlightedNotice") == 1;

		// One helper, keyed with the app's AES key, encrypts every request this page sends.
		requestHelper = new AppDataHelper(app.getAesKey());
		database = new EClassDatabase(getActivity());
		// The parent record for the account is expected to exist, because its school code is read
		// at once. The school found here later supplies intranetUrl and schoolCode.
		parent = database.getParentByAccount(accountId);
		// The school comes from the parent record's school code.
		school = database.getSchoolByCode(parent.schoolCode);
		student = database.getStudent(studentId);

		// Cookies from earlier pages are cleared before anything loads, and only when a WebView
		// will be used.
		useWebView = WebViewSupport.isWebViewAvailable();
		if (useWebView) {
			AppUtils.clearCookies(app);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView, webView and progressBar stay null on this path, and onViewCreated returns
		// before touching them.
		if (!useWebView) {
			return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), getString(R.string.enotice), R.drawable.ic_arrow_back_white_24dp);
		}
		rootView = inflater.inflate(R.layout.fragment_enotice_webview_new, container, false);
		progressBar = rootView.findViewById(R.id.pb_enotice_webview_progressbar);
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.enotice));
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);

		webView = rootView.findViewById(R.id.wv_enotice_webview);
		// The client intercepts the sign-complete, PDF and Alipay URLs. WebChromeHandler kind 16
		// and AttachmentDownloadListener kind 9 are tagged handlers bound to this fragment.
		webView.setWebViewClient(new ENoticeWebViewClient());
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeHandler(this, 16));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// LOAD_NO_CACHE fetches every page from the network, so a reload always reflects the
		// server's current state. Pinch zoom is on, while the on-screen zoom buttons are hidden.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setDownloadListener(new AttachmentDownloadListener(this, 9));
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!useWebView) {
			return;
		}
		// The lookup runs only when no SignURL was given but an IntranetNoticeID was. With
		// neither, no page is loaded.
		if (signUrl == null && intranetNoticeId != -1) {
			// The stored notice gives the sign URL; the language, time and authorization code are
			// added as the notice list does.
			TaskHolder.initializeInstance2(new EClassDatabaseHelper(getActivity()));
			SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM enotice WHERE AppStudentID = ? AND IntranetNoticeID = ?",
					new String[]{String.valueOf(studentId), String.valueOf(intranetNoticeId)});
			String storedUrl = null;
			// Only the first matching row is read. If no row matches, storedUrl stays null and the
			// WebView stays blank.
			if (cursor.moveToFirst()) {
				storedUrl = ToolbarHelper.getStringColumn(cursor, "SignURL");
				appNoticeId = cursor.getInt(cursor.getColumnIndex("AppNoticeID"));
				isStarred = cursor.getInt(cursor.getColumnIndex("IsHighlighted")) == 1;
			}
			cursor.close();
			TaskHolder.getInstance().closeDatabase();
			if (storedUrl != null) {
				// Seconds, not milliseconds: 12345678 ms gives "12345".
				String time = Long.toString(System.currentTimeMillis() / 1000L);
				String authCode = MyApplication.getAuthorizationCode(app, parent.id, school.schoolCode);
				// Parameters are joined with "&", which expects the stored URL to carry a query
				// string already.
				signUrl = storedUrl + "&parLang=" + AppUtils.getAppLanguage() + "&time=" + time + "&AuthCode=" + authCode;
			}
		}
		if (signUrl != null) {
			webView.loadUrl(signUrl);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.enotice_webview_menu_item, menu);
		MenuItem starItem = menu.findItem(R.id.enotice_star_item);
		// The star is shown only when the notice has an IntranetNoticeID, because the star request
		// names the notice by that ID.
		starItem.setIcon(getResources().getDrawable(isStarred ? R.drawable.icon_fav_checked : R.drawable.icon_fav_check));
		starItem.setVisible(intranetNoticeId != -1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Home pops this page off the back stack, back to whatever opened it.
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		} else if (itemId == R.id.enotice_star_item) {
			sendStarRequest(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks the school to flip the notice's star; TaskHolder kind 22 sets the icon and isStarred
	 * from the isStarred value of the reply.
	 */
	public final void sendStarRequest(MenuItem item) {
		// The request asks for the opposite of the current state: a starred notice sends IsStarred
		// 0, an unstarred one sends 1. A JSONException skips sending entirely.
		String sessionId = MyApplication.getSessionId(accountId, app);
		try {
			JSONObject params = new JSONObject();
			params.put("NoticeID", intranetNoticeId);
			params.put("StudentID", student.id);
			params.put("IsStarred", isStarred ? 0 : 1);
			JSONObject eClassRequest = new JSONObject();
			eClassRequest.put("RequestMethod", "setNoticeStarred");
			eClassRequest.put("Request", params);
			eClassRequest.put("SessionID", sessionId);
			JSONObject request = new JSONObject();
			request.put("eClassRequest", eClassRequest);
			// The whole envelope, {eClassRequest: {RequestMethod, Request, SessionID}}, is
			// encrypted and posted as the body to eclassappapi/index.php under the school's
			// intranet URL.
			JSONObject encrypted = requestHelper.encryptRequest(request.toString());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(school.intranetUrl + "eclassappapi/index.php", encrypted,
					new TaskHolder(22, item, this, false), new ENoticeWebViewErrorListener(this, 1));
			// The first attempt times out after 20000 ms and one retry is allowed. With multiplier
			// 1.0, Volley doubles the timeout, so the retry waits up to 40000 ms.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			// Requests join the app-wide Volley queue reached through AudioPlayer's instance.
			AudioPlayer.getInstance(app).getRequestQueue().add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pays orderInfo with Alipay on a worker thread (TaskRunnable kind 24); on success kind 23
	 * sends paymentRequest, the request that tells the school the notice was paid.
	 */
	public final void startAlipayPayment(String orderInfo, JSONObject paymentRequest) {
		// The request is stored before the worker starts, so it is in place when the payment ends.
		// Starting another payment first replaces it.
		pendingPaymentRequest = paymentRequest;
		new Thread(new TaskRunnable(24, this, orderInfo)).start();
	}

	/**
	 * Sends the pending payment request once; the reply goes to ENoticeWebViewResponseListener
	 * mode 0, which pops this page when the school reports Result "1".
	 */
	public final void sendPendingPaymentRequest() {
		JSONObject request = pendingPaymentRequest;
		if (request == null) {
			return;
		}
		// Clearing the field before sending makes a repeated call send nothing.
		pendingPaymentRequest = null;
		JSONObject encrypted = requestHelper.encryptRequest(request.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(school.intranetUrl + "eclassappapi/index.php", encrypted,
				new ENoticeWebViewResponseListener(this, 0), new ENoticeWebViewErrorListener(this, 0));
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		AudioPlayer.getInstance(app).getRequestQueue().add(jsonRequest);
	}

	/**
	 * A dialog that can't be cancelled; its button returns to the previous page (DialogClickListener
	 * action 14).
	 */
	public final void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Because setCancelable(false) ignores back and outside taps, this button is the only way
		// to close the dialog.
		builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 14));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Same dialog as showPermissionDialog; the download listener calls it by this name.
	 */
	public final void showPermissionRationale(int requestCode) {
		showPermissionDialog(requestCode);
	}

	/**
	 * Codes 1 and 2 explain storage, 4 the camera. The button hands the code on to
	 * PermissionRequestListener kind 10.
	 */
	public final void showPermissionDialog(int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Any code other than 1, 2 or 4 shows an empty message but still passes the code on.
		builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 10, this));
		String message = "";
		switch (requestCode) {
			case 1:
			case 2:
				message = getString(R.string.permission_storage_explantion);
				break;
			case 4:
				message = getString(R.string.permission_camera_explantion);
				break;
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * A chooser for any file type, with a camera entry when a camera app resolves and a temp file
	 * could be made.
	 */
	public final void openImageChooser() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The path is reset each time, so a photo path from an earlier chooser can't answer this
		// one.
		cameraImagePath = null;
		// The camera entry is dropped when no app handles ACTION_IMAGE_CAPTURE or the temporary
		// file could not be made.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = null;
			try {
				// The photo file sits in the app's external files directory. The camera app writes
				// to it through the FileProvider authority, which is the package name plus
				// ".fileprovider".
				photoFile = File.createTempFile("IMG_", ".jpg", getContext().getExternalFilesDir(null));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (photoFile != null) {
				// The "file:" prefix lets the path parse as a file URI in onActivityResult.
				cameraImagePath = "file:" + photoFile.getAbsolutePath();
				Uri authorityUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, authorityUri);
			} else {
				takePictureIntent = null;
			}
		} else {
			takePictureIntent = null;
		}
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("*/*");

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		// With no camera entry, EXTRA_INITIAL_INTENTS gets an empty array rather than being left
		// out.
		Parcelable[] initialIntents = takePictureIntent != null ? new Parcelable[]{takePictureIntent} : new Parcelable[]{};
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
		// Request code 1 is the code onActivityResult checks for.
		startActivityForResult(chooserIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// A result with no pending page request is dropped.
			if (filePathCallback == null) return;
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				// A camera capture returns no data URI, because the photo went to EXTRA_OUTPUT, so
				// the stored path answers instead. A picked file gives its own URI. Cancelling
				// gives null.
				if (data == null || data.getDataString() == null) {
					if (cameraImagePath != null) {
						results = new Uri[]{Uri.parse(cameraImagePath)};
					}
				} else {
					results = new Uri[]{Uri.parse(data.getDataString())};
				}
			}
			// The callback gets exactly one answer, null included, and is then cleared so later
			// results are ignored.
			filePathCallback.onReceiveValue(results);
			filePathCallback = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first permission's result counts. An empty result counts as denied.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		switch (requestCode) {
			case 1:
			case 2:
				if (granted) openImageChooser();
				break;
			case 4:
				// A granted camera opens the chooser only when storage can be read too. From
				// Android 13 on no read grant is checked. Below that, a missing grant shows the
				// storage dialog with code 1 from Android 8, or 2 before it.
				if (granted) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
							|| PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						openImageChooser();
					} else {
						showPermissionDialog(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 2);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each resume has MainActivity mark this page's navigation item as checked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setCheckedNavItem(3, 0);
	}

	/**
	 * The sign-complete page closes this page and reloads the list; the PDF viewer opens
	 * PdfActivity; an Alipay link (carrying pay_info) pays in the Alipay app; other URLs load here.
	 */
	public class ENoticeWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The checks run in this order, so a URL matching more than one pattern is handled as
			// the sign-complete page.
			if (url.contains("eNotice_sign_eclassApp_complete.php")) {
				// The manager may be null once the fragment is detached. The list is refreshed
				// whether or not the pop ran.
				FragmentManager manager = getFragmentManager();
				if (manager != null) {
					manager.popBackStack();
				}
				// The list is reached through the ItemClickHandler's target. Any other callback,
				// or a null one, leaves the list unrefreshed.
				if (callback != null && callback.value instanceof app.background.ItemClickHandler) {
					Object list = ((app.background.ItemClickHandler) callback.value).target;
					if (list instanceof NoticeListFragment) {
						((NoticeListFragment) list).onRefresh();
					}
				}
				// Returning true stops the WebView from loading the complete page itself.
				return true;
			} else if (url.contains("/home/pdf_viewer_module.php")) {
				Intent intent = new Intent(getActivity(), PdfActivity.class);
				intent.putExtra("pdfUrl", url);
				intent.putExtra("type", 1);
				startActivity(intent);
				return true;
			} else if (url.contains("pay_info=")) {
				// PaymentID and pay_info come from the link's query. A missing PaymentID is put as
				// null, which JSONObject.put treats as removing the key.
				Uri uri = Uri.parse(url);
				JSONObject paymentRequest = new JSONObject();
				try {
					JSONObject params = new JSONObject();
					params.put("NoticeID", intranetNoticeId);
					params.put("StudentID", student.id);
					params.put("PaymentID", uri.getQueryParameter("PaymentID"));
					JSONObject eClassRequest = new JSONObject();
					eClassRequest.put("RequestMethod", "UpdateNoticePaymentStatus");
					eClassRequest.put("Request", params);
					eClassRequest.put("SessionID", MyApplication.getSessionId(accountId, app));
					paymentRequest.put("eClassRequest", eClassRequest);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The payment request is only built here. It is sent after Alipay reports success,
				// never before.
				startAlipayPayment(uri.getQueryParameter("pay_info"), paymentRequest);
				return true;
			}
			// Any other URL falls to the default handling, and the WebView loads it.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
