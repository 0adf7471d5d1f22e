/*
 * Shows a web page from fragment arguments in a WebView, with a progress bar and file downloads,
 * and leads back to the ValriVo fragment held by MainActivity. onCreate reads the URL, a CURRENT
 * value and optional history dates from the arguments and clears cookies before onCreateView loads
 * the page. The CURRENT value and the dates are kept in static fields so that the static
 * onBackPressed can hand them back as arguments when it swaps the main container. Downloads go
 * through DownloadManager with a completion receiver, or, on old API levels or when the request is
 * rejected, the URL is handed to another app with an ACTION_VIEW intent.
 */
package com.ralravik.eclass.valrivo;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.DownloadReceiver;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.ValriVoSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;

@SuppressLint("NewApi")
public class ValriVoWebViewFragment extends Fragment {
	/**
	 * Static, so the value from the last onCreate is still there when the static onBackPressed
	 * runs.
	 */
	private static int CURRENT = 0;
	/**
	 * The dates are only overwritten when the arguments carry HistoryStartDate. Otherwise they
	 * keep the values from an earlier instance.
	 */
	private static String historyStartDate;
	private static String historyEndDate;
	private Bundle bundle;
	private View fragmentView;
	private MyApplication applicationContext;
	private ValriVoSQLiteHandler myValriVoSQLiteHandler;
	private WebView webView;
	private ProgressBar progressBar;
	private String homeURL;
	private int appValriVoID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext =  (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("valrivo_webview");
		myValriVoSQLiteHandler = new ValriVoSQLiteHandler(applicationContext);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.medical_caring));
		}
		// The arguments must be set before this runs. Bundle returns null for a missing string and
		// 0 for a missing int.
		bundle = getArguments();
		homeURL = bundle.getString("ValriVoURL");
		CURRENT = bundle.getInt("CURRENT");
		appValriVoID = bundle.getInt("AppValriVoID");

		// The end date is read only when the start date key is present, so the two are always
		// updated together.
		if (bundle.containsKey("HistoryStartDate")) {
			historyStartDate = bundle.getString("HistoryStartDate");
			historyEndDate = bundle.getString("HistoryEndDate");
		}
		GlobalFunction.showLog("i", "ValriVoURL", "ValriVoURL" + homeURL);
		// Cookies are cleared here, before onCreateView loads homeURL.
		GlobalFunction.clearCookies(applicationContext);
	}

	public static void onBackPressed(FragmentManager fragmentManager) {
		// A new Bundle is built each time, so it carries only CURRENT and, when present, the two
		// dates.
		Bundle bundle = new Bundle();
		bundle.putInt("CURRENT", CURRENT);
		if (historyStartDate != null) {
			bundle.putString("HistoryStartDate", historyStartDate);
			bundle.putString("HistoryEndDate", historyEndDate);
		}
		// The fragment MainActivity returns gets these arguments before it replaces whatever is in
		// fl_main_container.
		MainActivity.getValriVoFragment().setArguments(bundle);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		fragmentTransaction.replace(R.id.fl_main_container, MainActivity.getValriVoFragment());
		fragmentTransaction.commit();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_valrivo_webview, container, false);
		progressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_valrivo_webview_progressbar);
		webView = (WebView) fragmentView.findViewById(R.id.wv_valrivo_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar is hidden, and it is shown again when a later page load in this
				// view reports progress.
				if(newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// LOAD_NO_CACHE makes every load come from the network instead of the HTTP cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		// Only API 11 and later have setDisplayZoomControls. Turning it off keeps pinch zoom
		// without the on-screen zoom buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.getSettings().setDisplayZoomControls(false);
		// The following codes supports to download files
		webView.setDownloadListener(new DownloadListener() {
			// for API version <= 8
			private void oldDownloadMethod(Uri source) {
				// Opens the download URL in whichever activity handles ACTION_VIEW for it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(source);
				startActivity(i);
			}

			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri source = Uri.parse(url);

				// for API version >= 9, using Download Manager API
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					try {
						String doing_download = applicationContext.getString(R.string.downloading_attachment);
						Toast.makeText(applicationContext, doing_download, Toast.LENGTH_SHORT).show();

						// A new DownloadReceiver is registered on the application context for each
						// download, listening for ACTION_DOWNLOAD_COMPLETE.
						IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
						DownloadReceiver receiver = new DownloadReceiver();
						applicationContext.registerReceiver(receiver, filter);

						DownloadManager dm = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
						// The file name comes from the URL, the Content-Disposition header and the
						// MIME type.
						String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
						Request request = new Request(source);
						// The file is saved under that name in the public Downloads directory.
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
						request.setTitle(fileName);
						request.setDescription(doing_download);
						// enqueue returns the download ID, which is passed to the receiver with
						// the file name once the request is queued.
						Long refId = dm.enqueue(request);

						receiver.setDownloadDetails(refId, fileName);
						Toast.makeText(applicationContext, doing_download, Toast.LENGTH_SHORT).show();
					} catch (IllegalArgumentException e) {
						// DownloadManager.Request rejects URIs whose scheme is not http or https
						// with IllegalArgumentException. Such URLs fall back to the ACTION_VIEW
						// intent.
						e.printStackTrace();
						oldDownloadMethod(source);
					}

					// for older version
				} else {
					oldDownloadMethod(source);
				}
			}
		});

		// With no ValriVoURL argument nothing is loaded, and the WebView stays blank.
		if(homeURL != null) {
			webView.loadUrl(homeURL);
		}

		return fragmentView;
	}
	}
