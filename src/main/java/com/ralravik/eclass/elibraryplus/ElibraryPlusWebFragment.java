/*
 * Shows an eLibrary Plus page inside a WebView. onCreate takes the base URL and student id from
 * the arguments, clears cookies when a WebView is available, and appends the student's id and the
 * app language as query parameters. onCreateView then either returns an empty view and shows the
 * WebView dialog, or configures a JavaScript-enabled WebView and loads the URL.
 */
package com.ralravik.eclass.elibraryplus;

import base.BaseFragment;
import app.valrivo.WebChromeHandler;
import app.core.EClassDatabase;
import app.webview.BackKeyListener;
import app.model.BilingualEntry;
import webview.WebViewSupport;

import static app.model2.AppUtils.clearCookies;
import static app.model2.AppUtils.getAppLanguage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class ElibraryPlusWebFragment extends BaseFragment {

    public ProgressBar progressBar;
    public WebView wvWebview;
    public MyApplication application;

    public View v;
    public int studentId;

    public boolean canWebView;

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getActivity().getApplicationContext();

        // get arguments
        Bundle extras = this.getArguments();
        // getArguments is used without a null check, so this fragment must be created with
        // arguments. A missing ELibPlusUrl falls back to an empty string.
        studentId = extras.getInt("AppStudentID");
        url = extras.getString("ELibPlusUrl", "");

        EClassDatabase db = new EClassDatabase(application);
        BilingualEntry studentInfo = db.getStudent(studentId);

        canWebView = WebViewSupport.isWebViewAvailable();
        if (canWebView) {
            //clear cookies
            clearCookies(application);
        }

        // add query string parameters
        url += "&studentUid=" + studentInfo.id;
        url += "&parLang=" + getAppLanguage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // show an empty view when the WebView is not available
        if (!canWebView) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            View emptyView = inflater.inflate(R.layout.activity_empty_view, container, false);
            // On this path v, progressBar and wvWebview are never assigned and stay null.
            WebViewSupport.showWebViewDialog(activity);
            return emptyView;
        }

        v = inflater.inflate(R.layout.fragment_elibrary_plus_index, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.pb_elibrary_webview_progressbar);
        wvWebview = (WebView) v.findViewById(R.id.wv_elibrary_webview);
        wvWebview.requestFocus();

        wvWebview.setWebChromeClient(new WebChromeHandler(this, 15));
        wvWebview.setOnKeyListener(new BackKeyListener(6));

        wvWebview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wvWebview.setWebViewClient(new WebViewClient());
        //the window.open() method won't work if the setJavaScriptCanOpenWindowsAutomatically is not true
        wvWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        wvWebview.getSettings().setDomStorageEnabled(true);
        wvWebview.getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        wvWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvWebview.getSettings().setDisplayZoomControls(false);


        //load url, target page
        if (url != null)
            wvWebview.loadUrl(url);


        return v;
    }

}
