/*
 * Shows a web page whose address comes from the ValriVoURL argument inside an in-app WebView with
 * a toolbar titled from R.string.medical_caring, or only a toolbar view when WebViewSupport
 * reports no WebView. onCreate decides useWebView and reads the URL, and onCreateView, which the
 * fragment lifecycle runs after it, builds the view from that decision. The WebView reports load
 * progress to WebChromeHandler with kind 0, which drives the public progressBar field, and
 * downloads go to AttachmentDownloadListener with kind 0; both get this fragment as owner. The
 * toolbar's home item pops the fragment back stack.
 */
package app.valrivo;

import app.background.PermissionRequestListener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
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

import app.net.ToolbarHelper;
import app.model2.AppUtils;
import webview.WebViewSupport;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

@SuppressLint("NewApi")
public class ValriVoFragment2 extends Fragment {
	
	/**
	 * Set once in onCreate and read in onCreateView, so the false default only matters before
	 * onCreate has run.
	 */
	public boolean useWebView = false;
	
	public MyApplication app;
	public String url;
	public View rootView;
	/**
	 * Public so WebChromeHandler kind 0 can show, update and hide it; it stays null on the
	 * no-WebView path, where no WebView and so no progress callbacks exist.
	 */
	public ProgressBar progressBar;
	public WebView webView;

	/**
	 * The dialog is not cancelable, so its only way out is the positive button, handled by
	 * PermissionRequestListener with the same requestCode. Codes 1 and 2 show the storage
	 * explanation; any other code leaves the message as an empty string.
	 */
	public final void showPermissionDialog(int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 2, this));
		String msg = "";
		switch (requestCode) {
			case 1:
			case 2:
				msg = getString(R.string.permission_storage_explantion);
				break;
			default:
		}
		builder.setMessage(msg);
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Lets this fragment take part in the options menu, which is how onOptionsItemSelected
		// receives the toolbar's home item.
		setHasOptionsMenu(true);

		// get app into the Fragment
		app = (MyApplication) getActivity().getApplicationContext();

		// get Bundle
		url = getArguments().getString("ValriVoURL");

		// AppUtils.clearCookies is called only when a WebView will be used, before any page is
		// loaded.
		useWebView = WebViewSupport.isWebViewAvailable();
		if (useWebView) {
			// setup web view and app
			AppUtils.clearCookies(app);
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (!useWebView) {
			// If no webview is available, don't use the medical caring page at all.
			return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), container.getResources().getString(R.string.medical_caring), R.drawable.ic_arrow_back_white_24dp);
		} else {
			// attachToRoot is false because the fragment system adds the returned view to
			// container itself.
			rootView = inflater.inflate(R.layout.fragment_valrivo_webview,
					container, false);

			progressBar = (ProgressBar) rootView.findViewById(R.id.pb_valrivo_webview_progressbar);
			webView = (WebView) rootView.findViewById(R.id.wv_valrivo_webview);

			Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
			toolbar.setTitle(R.string.medical_caring);
			ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);

			// webview setup
			webView.setWebViewClient(new WebViewClient());
			webView.requestFocus();
			// progressBar is assigned above before this client is set, since kind 0 writes to it
			// on every progress callback.
			webView.setWebChromeClient(new WebChromeHandler(this, 0));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			// Each load bypasses the HTTP cache, so the page is fetched from the network every
			// time.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setBuiltInZoomControls(true);
			// Pinch zoom works, but no on-screen zoom buttons are drawn.
			webView.getSettings().setDisplayZoomControls(false);

			webView.setDownloadListener(new AttachmentDownloadListener(this, 0));

			// load the medical caring website
			if (url != null) {
				// url is null when the ValriVoURL argument is absent. The WebView then stays
				// empty instead of loading.
				webView.loadUrl(url);
			}

			return rootView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId_ = item.getItemId();
		switch (itemId_){
			case android.R.id.home:
				// Home returns to the previous back stack entry and the event is consumed by
				// returning true below; every other item falls through to the superclass result.
				getFragmentManager().popBackStack();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void onRequestPermissionsResult (int requestCode,
											String[] permissions,
											int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// grantResults can be empty when the request is interrupted, so the length is
				// checked before reading index 0.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					}
				}
				break;
			case 2:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					}
				}
				break;
			default:
		}
	}
	@Override
	public void onResume() {
		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException on every resume.
		super.onResume();
		((MainActivity) getActivity()).setCheckedNavItem(26,0);
	}
}
