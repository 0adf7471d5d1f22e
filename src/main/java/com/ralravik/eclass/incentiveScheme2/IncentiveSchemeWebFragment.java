/*
 * Shows a school's incentive-scheme web page for one student inside a WebView, or only a titled
 * toolbar when no WebView is available. onCreate reads the account and student IDs, looks up the
 * student and parent, and builds the page URL from a stored per-school value plus language,
 * student and app-type parameters. onCreateView sets up the WebView, whose client loads every link
 * in place; a link containing "currSchemeId" turns on the scheme menu item and puts the page's
 * scheme title in the toolbar. The page's file uploads go through openImageChooser, and
 * onActivityResult passes the picked or captured file to filePathCallback. Permission results lead
 * back to the chooser or to an explanation dialog.
 */
package com.ralravik.eclass.incentiveScheme2;

import app.background.PermissionRequestListener;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import app.webview.BackKeyListener;

import app.model2.AppUtils;

import webview.WebViewSupport;

import app.model.AccountInfo;
import app.model.BilingualEntry;
import app.model.BilingualItem;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import app.net.ToolbarHelper;

import androidx.core.content.PermissionChecker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.io.File;
import java.io.IOException;

public class IncentiveSchemeWebFragment extends Fragment {

	public MyApplication app;
	public EClassDatabase dataStore;

	public View rootView;
	public ProgressBar progressBar;
	public WebView webView;

	public String url = "";
	public int appAccountId;
	public int studentId;
	public BilingualItem student;
	/**
	 * Stays false until a loaded link contains "currSchemeId"; onPrepareOptionsMenu uses it to
	 * show and enable the scheme item, and nothing in this class sets it back to false.
	 */
	public boolean schemeSelectable = false;
	/**
	 * Decided once in onCreate; when false, onCreateView returns early and rootView, progressBar
	 * and webView stay null.
	 */
	public boolean useWebView;

	/**
	 * Answered once per chooser result and then cleared, so the null check in onActivityResult
	 * drops a repeated result.
	 */
	public ValueCallback filePathCallback;
	/**
	 * Holds a "file:"-prefixed path to the temporary photo, which is what the page receives after
	 * a capture.
	 */
	public String cameraImagePath;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// With no arguments both IDs stay 0 and the lookups below run with 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			appAccountId = bundle.getInt("AppAccountID");
			studentId = bundle.getInt("AppStudentID");
		}

		app = (MyApplication)getActivity().getApplicationContext();
		dataStore = new EClassDatabase(app);
		student = dataStore.getStudent(studentId);
		// The returned school is not kept.
		dataStore.getSchoolByCode(student.schoolCode);

		BilingualEntry parent = dataStore.getParentByAccount(appAccountId);
		url = AppUtils.getStoredValue(app, "incentiveSchemeGeneral", student.schoolCode, parent.id);
		// The parameters are joined with '&', so a stored value such as ".../index.php?x=1"
		// becomes ".../index.php?x=1&parLang=en&StudentID=5&AppType=P".
		url += "&parLang=" + AppUtils.getAppLanguage() + "&StudentID=" + student.id + "&AppType=P";
		useWebView = WebViewSupport.isWebViewAvailable();
		if (useWebView) {
			AppUtils.clearCookies(app);
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.incentive_scheme_menu_item, menu);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(!useWebView) {
			// Without a WebView only the toolbar view is returned, and no page is loaded.
			return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity)getActivity(), getModuleTitle(), R.drawable.ic_menu_white_24dp);
		}
		rootView = inflater.inflate(R.layout.fragment_incentive_scheme2_webview, container, false);
		progressBar = (ProgressBar)rootView.findViewById(R.id.pb_webview_progressbar);
		webView = (WebView) rootView.findViewById(R.id.wv_webview);
		Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(getModuleTitle());
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeHandler(this, 22));
		webView.setOnKeyListener(new BackKeyListener(10));
		WebViewClient webViewClient = new WebViewClient() {
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String s) {
			  // invalidateOptionsMenu makes onPrepareOptionsMenu run again so the now-enabled item
			  // appears. evaluateJavascript hands back the title as a JSON string, so the regex
			  // strips its quotes: "\"Reading\"" becomes "Reading".
			  if (s.contains("currSchemeId")) {
				  schemeSelectable = true;
				  getActivity().invalidateOptionsMenu();
				  webView.evaluateJavascript("javascript:returnSchemeTitle()", value -> {
					  toolbar.setTitle(value.replaceAll("^\"*|\"*$", ""));
				  });
			  }
			  // Every link is loaded in this same WebView; returning true skips the default
			  // handling.
			  webView.loadUrl(s);
			  return true;
		  }
		};
		webView.setWebViewClient(webViewClient);
		webView.setDownloadListener(new AttachmentDownloadListener(this, 14));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Enable pinch zoom
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		if(url != null) {
			webView.loadUrl(url);
		}
		return rootView;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The home button opens the navigation drawer, which needs MainActivity as the host.
		if (itemId == android.R.id.home) {
			MainActivity activity = (MainActivity) getActivity();
			activity.openDrawer();
			return true;
		} else if (itemId == R.id.incentive_scheme_item) {
			webView.evaluateJavascript("javascript:changeSelectedScheme()", new DoubleTapHtmlCallback(0));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem incentiveSchemeItem = menu.findItem(R.id.incentive_scheme_item);
		incentiveSchemeItem.setEnabled(schemeSelectable);
		incentiveSchemeItem.setVisible(schemeSelectable);
	}

	@Override
	public final void onResume() {
		super.onResume();
		((MainActivity)getActivity()).setCheckedNavItem(38, 0);
	}

	/**
	 * The school code comes from the account, not the student. The English flag is used only for
	 * "en"; any other language gets the Chinese flag.
	 */
	public final String getModuleTitle() {
		EClassDatabase eClassDatabase = new EClassDatabase(app);
		AccountInfo accountInfo = eClassDatabase.getAccount(appAccountId);

		SurveyDao surveyDao = new SurveyDao(app, 1);
		if(AppUtils.getAppLanguage().equals("en")) {
			return surveyDao.getSchoolFlag(accountInfo.schoolCode, "incentiveSchemeGeneral_ModuleTitleEN");
		} else {
			return surveyDao.getSchoolFlag(accountInfo.schoolCode, "incentiveSchemeGeneral_ModuleTitleCH");
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one openImageChooser starts the chooser with.
		if (requestCode == 1) {
			if (null == filePathCallback) return;
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				// A result intent with no data URI is treated as no intent, so the camera file is
				// used.
				if (data != null && data.getData() == null) {
					data = null;
				}
				// With no data the result is the camera file, and the media scanner broadcast gets
				// the new photo indexed.
				if (data == null) {
					if (cameraImagePath != null) {
						results = new Uri[]{Uri.parse(cameraImagePath)};
						app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(cameraImagePath)));
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			// A cancelled or failed pick leaves results null, and the callback still gets that
			// null, so each request gets exactly one answer.
			filePathCallback.onReceiveValue(results);
			filePathCallback = null;
		}
    }

	@Override
	public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Codes 1 and 2 are the storage requests from showPermissionDialog; once granted, the
			// chooser opens straight away. Denials do nothing.
			case 1:
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openImageChooser();
				}
				break;
			// For code 4 (camera), Android 13 and later skip the storage check. Older versions ask
			// for storage through the dialog, with code 1 from Android 8 on and code 2 below,
			// before opening the chooser.
			case 4:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int currVersion = Build.VERSION.SDK_INT;
					if(currVersion >= Build.VERSION_CODES.TIRAMISU) {
						openImageChooser();
					} else {
						if(PermissionChecker.checkSelfPermission(	getContext(),
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							if(currVersion >= Build.VERSION_CODES.O) {
								showPermissionDialog(1);
							} else {
								showPermissionDialog(2);
							}
						} else {
							openImageChooser();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	public final void openImageChooser() {
		Intent takePickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Reset so that a path from an earlier capture is never returned for this one.
		cameraImagePath = null;
		// Check for camera app support
		if (takePickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = null;
			try {
				// createTempFile adds a unique part between "IMG_" and ".jpg" in the app's own
				// external files folder.
				photoFile = File.createTempFile("IMG_", ".jpg", getContext().getExternalFilesDir(null));
				takePickerIntent.putExtra("PhotoPath", cameraImagePath);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (photoFile != null) {
				cameraImagePath = "file:" + photoFile.getAbsolutePath();
				// The camera app gets a FileProvider content URI under the
				// "<package>.fileprovider" authority, while cameraImagePath keeps the plain file
				// form.
				Uri authorityUri = FileProvider.getUriForFile(getActivity(),
								getActivity().getPackageName() + ".fileprovider",
								photoFile);
				takePickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, authorityUri);
			} else {
				takePickerIntent = null;
			}
		} else {
			takePickerIntent = null;
		}

		// Filesystem.
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("*/*");

		// Chooser of filesystem options.
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

		// Add the camera options.
		Parcelable[] callbackParams = takePickerIntent != null ? new Parcelable[]{takePickerIntent} : new Parcelable[]{};
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, callbackParams);
		startActivityForResult(chooserIntent, 1);
	}

	/**
	 * The dialog can't be cancelled, so the user must press the button, which passes requestCode
	 * to PermissionRequestListener. Codes 1 and 2 show the storage text, 4 the camera text, and
	 * any other code an empty message.
	 */
	public final void showPermissionDialog(int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(R.string.understand,
				new PermissionRequestListener(requestCode, 15, this));
		String message = "";
		switch(requestCode) {
			case 1: message = getString(R.string.permission_storage_explantion);
				break;
			case 2: message = getString(R.string.permission_storage_explantion);
				break;
			case 4: message = getString(R.string.permission_camera_explantion);
				break;
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.create().show();
	}
}
