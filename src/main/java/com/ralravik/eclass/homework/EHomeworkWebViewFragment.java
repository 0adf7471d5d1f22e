/*
 * Shows a homework page in a WebView and sends the page's file downloads to the system
 * DownloadManager. onCreate reads the URL, the tab index and any history dates from the arguments,
 * then clears cookies. onCreateView sets up the WebView and loads the URL. The tab index and
 * history dates are kept in static fields so that the static onBackPressed can pass them back to
 * MainActivity's HomeworkFragment without an instance of this fragment. A download that
 * DownloadManager rejects, or that runs below API 9, is handed to an ACTION_VIEW intent instead.
 */
package com.ralravik.eclass.homework;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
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
import com.ralravik.eclass.includes.database.HomeworkSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;

@SuppressLint("NewApi")
public class EHomeworkWebViewFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    private View fragmentView;
    private Bundle bundle;
    private String homeURL;
    private MyApplication applicationContext;
    private int appHomeworkID;

    // History Data
    private static int CURRENT = 0;
    /**
     * These keep their last value across instances and are only overwritten when the arguments
     * carry "HistoryStartDate", so dates from an earlier visit can be passed back later.
     */
    private static String historyStartDate;
    private static String historyEndDate;
    private HomeworkSQLiteHandler myHomeworkSQLiteHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for strings, toasts, the download service and receiver
        // registration.
        applicationContext = (MyApplication) getActivity().getApplicationContext();
        applicationContext.setFragmentTag("ehomework_webview");
        myHomeworkSQLiteHandler = new HomeworkSQLiteHandler(applicationContext);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.ehomework));
        }

        // Arguments are required here; a fragment created without them throws a
        // NullPointerException on the next line.
        bundle = getArguments();
        homeURL = bundle.getString("HomeworkURL");
        // Get the current tab to restore when going back
        CURRENT = bundle.getInt("CURRENT");
        // A missing key gives 0 from getInt.
        appHomeworkID = bundle.getInt("AppHomeworkID");
        // Recall the history dates the user previously set
        if(bundle.containsKey("HistoryStartDate"))
        {
            // The end date is read without its own key check, so it is null if only the start date
            // was supplied.
            historyStartDate =bundle.getString("HistoryStartDate");
            historyEndDate = bundle.getString("HistoryEndDate");
        }
        GlobalFunction.showLog("i", "HomeworkURL", "HomeworkURL" + homeURL);
        // Cookies are cleared in onCreate, before onCreateView loads the page.
        GlobalFunction.clearCookies(applicationContext);
    }

    /**
     * Works only from the static fields, so it reflects whatever the most recent instance stored.
     */
    public static void onBackPressed(FragmentManager fragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putInt("CURRENT", CURRENT);
        if(historyStartDate != null)
        {
            bundle.putString("HistoryStartDate", historyStartDate);
            bundle.putString("HistoryEndDate", historyEndDate);
        }
        // Arguments are set before the replace so the homework fragment can read the tab and dates
        // once it is back in the container.
        MainActivity.getHomeworkFragment().setArguments(bundle);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.replace(R.id.fl_main_container, MainActivity.getHomeworkFragment());
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_ehomework_webview, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_ehomework_webview_progressbar);
        webView = (WebView) fragmentView.findViewById(R.id.wv_ehomework_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.requestFocus();
        // Show the loading progress, hide the progress bar when done
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress runs from 0 to 100; the bar tracks it until 100, then is hidden and is
                // not made visible again for later loads in this view.
                if (progress < 100) {
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // With LOAD_NO_CACHE, every load fetches from the network rather than the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(true);
        // The zoom gestures stay enabled while the on-screen zoom buttons, available from API 11,
        // are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setDownloadListener(new DownloadListener() {
            // Fallback that lets any installed app able to view the URI handle it.
            private void oldDownloadMethod(Uri uri) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                startActivity(i);
            }

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);

                // DownloadManager exists from API 9; older devices go straight to the fallback.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    try {
                        String downloadingString = applicationContext.getString(R.string.downloading_attachment);
                        Toast.makeText(applicationContext, downloadingString, Toast.LENGTH_SHORT).show();
                        // Register a receiver for the download completion
                        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver downloadReceiver = new DownloadReceiver();
                        // The receiver is registered before enqueueing, so the completion
                        // broadcast for this download can reach it.
                        applicationContext.registerReceiver(downloadReceiver, downloadCompleteIntentFilter);
                        // Encapsulate the information what you want to download
                        DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);

                        // The name is derived from the Content-Disposition header, the URL and the
                        // MIME type, and is reused as the target file name and the notification
                        // title.
                        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        request.setTitle(fileName);
                        request.setDescription(downloadingString);
                        // Start download
                        Long referenceId = downloadManager.enqueue(request);
                        downloadReceiver.setDownloadDetails(referenceId, fileName);
                        Toast.makeText(applicationContext, downloadingString, Toast.LENGTH_SHORT).show();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        oldDownloadMethod(uri);
                    }
                } else {
                    oldDownloadMethod(uri);
                }
            }
        });

        // With no URL the WebView stays blank and the progress bar is never hidden.
        if (homeURL != null) {
            webView.loadUrl(homeURL);
        }
        return fragmentView;
    }
}
