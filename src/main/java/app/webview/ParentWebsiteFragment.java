/*
 * Shows a parents' portal page in a WebView under a toolbar whose home button opens the main
 * drawer. When WebView is unavailable it shows a toolbar-only view instead. Image uploads use
 * shared state: openImageChooser records a camera file path, and onActivityResult turns the chosen
 * or captured image into URIs for the pending filePathCallback. onRequestPermissionsResult either
 * opens that chooser once camera or storage permission is granted or, through
 * showPermissionDialog, explains the missing permission. Back presses go to BackKeyListener mode
 * 0, which walks the page history.
 */
package app.webview;

import app.background.PermissionRequestListener;


import androidx.core.content.ContextCompat;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import app.net.ToolbarHelper;

import app.model2.AppUtils;
import webview.WebViewSupport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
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

public class ParentWebsiteFragment extends Fragment {
	public View rootView;
	public WebView webView;
	public ProgressBar progressBar;

	public MyApplication application;
	/**
	 * Pending upload callback. onActivityResult answers it once and clears it. While it is null,
	 * chooser results are ignored.
	 */
	public ValueCallback filePathCallback;
	/**
	 * "file:" URI string of the temporary camera photo. It is null whenever no camera option was
	 * offered.
	 */
	public String cameraImagePath;
	/**
	 * Set in onCreate and read by onCreateView to choose between the WebView layout and the
	 * fallback view.
	 */
	public boolean webEnabled;

	public final void openImageChooser() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Cleared first, so a path from an earlier pick cannot be returned for this one.
		cameraImagePath = null;
		// A camera option is added only when some activity can handle image capture.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = null;
			try {
				// If the temporary file in the app's external files directory cannot be created,
				// the IOException drops the camera option.
				photoFile = File.createTempFile("IMG_", ".jpg", getContext().getExternalFilesDir(null));
				takePictureIntent.putExtra("PhotoPath", cameraImagePath);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (photoFile != null) {
				cameraImagePath = "file:" + photoFile.getAbsolutePath();
				// The authority is the package name plus ".fileprovider", and it must match a
				// declared FileProvider.
				Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", photoFile);
				// "output" is the key MediaStore.EXTRA_OUTPUT uses, so the camera writes into
				// photoFile.
				takePictureIntent.putExtra("output", photoURI);
			} else {
				takePictureIntent = null;
			}
		} else {
			takePictureIntent = null;
		}

		Intent contentSelectionIntent = new Intent("android.intent.action.GET_CONTENT");
		contentSelectionIntent.addCategory("android.intent.category.OPENABLE");
		contentSelectionIntent.setType("image/*");

		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[]{takePictureIntent};
		} else {
			// With an empty array the chooser offers only the image picker.
			intentArray = new Intent[0];
		}

		Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
		chooserIntent.putExtra("android.intent.extra.INTENT", contentSelectionIntent);
		chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
		chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArray);

		// Request code 1 is the value onActivityResult checks.
		startActivityForResult(chooserIntent, 1);
	}

	public final void showPermissionDialog(int permissionType) {
		getActivity();
		// Types other than 1, 2 and 4 leave the message empty.
		String message = "";
		// 1, 2: storage permission; 4: camera permission
		switch (permissionType) {
			case 1:
				message = getString(R.string.permission_storage_explantion);
				break;
			case 4:
				message = getString(R.string.permission_camera_explantion);
				break;
			case 2:
				message = getString(R.string.permission_storage_explantion);
				break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getContext());
		builder.setPositiveButton(R.string.understand,
				new PermissionRequestListener(permissionType, 3, ParentWebsiteFragment.this));
		builder.setMessage(message);
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && this.filePathCallback != null) {
			// It stays null when the result is not RESULT_OK or no URI can be built, so the
			// callback receives null.
			Uri[] fileArray = null;
			if (resultCode == Activity.RESULT_OK) {
				// A successful result with no data URI is treated like a camera
				// capture with no returned data.
				if (data != null && data.getData() == null) {
					data = null;
				}

				if (data == null) {
					if (cameraImagePath != null) {
						Uri[] imageUriArray = new Uri[]{Uri.parse(cameraImagePath)};
						// A media-scan broadcast for the captured file makes the new photo visible
						// to other apps.
						this.application.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(this.cameraImagePath)));
						fileArray = imageUriArray;
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						Uri[] fileUriArray = new Uri[]{Uri.parse(dataString)};
						fileArray = fileUriArray;
					}
				}
			}

			this.filePathCallback.onReceiveValue(fileArray);
			// Cleared so a later activity result cannot answer the same upload twice.
			this.filePathCallback = null;
		}

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        application = (MyApplication) getActivity().getApplicationContext();
        // Checked once per creation. Cookies are cleared only when a WebView can exist.
        webEnabled = WebViewSupport.isWebViewAvailable();
        if (webEnabled) {
            AppUtils.clearCookies(application);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without WebView support, only a toolbar view with the same title and menu icon is
        // returned.
        if (!webEnabled) {
            Resources res =container.getResources();
            return WebViewSupport.inflateToolbarView(inflater,container, (AppCompatActivity) getActivity(), res.getString(R.string.parent_website),R.drawable.ic_menu_white_24dp);
        }

        rootView = inflater.inflate(R.layout.fragment_parent_website, container, false);
		progressBar = rootView.findViewById(R.id.parent_webview_progressbar);
		webView = rootView.findViewById(R.id.parent_webview);

		final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.parent_website);

		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(),
				toolbar, R.drawable.ic_menu_white_24dp, true);
		progressBar.setVisibility(View.GONE);
		webView.setWebViewClient(new WebViewClient());
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeHandler(this, 1));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// LOAD_NO_CACHE fetches each page from the network rather than the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setDownloadListener(new AttachmentDownloadListener(this, 1));
		webView.setOnKeyListener(new BackKeyListener(0));
		String mUrl = "https://parents.portal.example/";
		// Only the exact language code "en" selects the English path; any other value loads the
		// root page.
		if (AppUtils.getAppLanguage().equals("en")) {
			mUrl = "https://parents.portal.example/en";
		}
		webView.loadUrl(mUrl);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home button opens the main activity's navigation drawer.
			case android.R.id.home:
				((MainActivity)getActivity()).openDrawer();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes match showPermissionDialog: 4 is camera, and 1 and 2 are storage. On denial or an
		// empty result, nothing happens and the chooser is not opened.
		switch (requestCode) {
			case 4:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// From Android 13 (TIRAMISU) on, camera permission alone opens the chooser.
					// Earlier versions also need READ_EXTERNAL_STORAGE; without it, a storage
					// dialog is shown, type 1 on API 26 and up and type 2 below, both with the
					// same message.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						openImageChooser();
					} else if (ContextCompat.checkSelfPermission(getContext(),
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
							showPermissionDialog(1);
						} else {
							showPermissionDialog(2);
						}

					} else {
						openImageChooser();
					}

				}
				break;
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openImageChooser();
				}
				break;
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openImageChooser();
				}
				break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setCheckedNavItem(39,0);
    }
}
