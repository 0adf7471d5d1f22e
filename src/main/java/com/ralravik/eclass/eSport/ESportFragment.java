/*
 * Builds a URL for the student from a stored "eSportsUrl" value and shows it in a WebView with a
 * toolbar. When no WebView is available it shows a plain toolbar view instead. onCreate computes
 * url and the layout flag, and onCreateView either returns the fallback view or configures the
 * WebView and loads url. onPrepareOptionsMenu stores the fav_home item, which ESportFragment$3
 * hides on landing pages. Selecting that item reloads url.
 */
package com.ralravik.eclass.eSport;

import app.background.ViewUtils;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;

import app.model2.AppUtils;

import webview.WebViewSupport;

import app.model.BilingualEntry;

import app.core.EClassDatabase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.net.ToolbarHelper;
import app.webview.BackKeyListener;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

/**
 * This fragment shows the eSport page of the selected student in a web view
 */
@SuppressLint("SetJavaScriptEnabled")
public class ESportFragment extends Fragment {

    public View rootView;
    public ProgressBar progressBar;
    public WebView webView;
    public boolean useNewLayout;

    public String url;
    public MyApplication app;
    public int accountId;

    public MenuItem favMenuItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        app = (MyApplication) getActivity().getApplicationContext();
        EClassDatabase dataAccess = new EClassDatabase(app);
        Bundle bundle = getArguments();
        // Unlike the arguments check in ReportCardKGFragment, arguments are required here: a
        // missing bundle throws NullPointerException on this line.
        accountId = bundle.getInt("AppAccountID");
        int studentId = bundle.getInt("AppStudentID");
        BilingualEntry student = dataAccess.getStudent(studentId);
        BilingualEntry parent = dataAccess.getParentByAccount(accountId);
        // The flag is read by onCreateView, and cookies are cleared only when the WebView path
        // will be used.
        useNewLayout = WebViewSupport.isWebViewAvailable();
        if (useNewLayout) AppUtils.clearCookies(app);
        String language = AppUtils.getAppLanguage();
        // Only two codes are sent: "en" when the app language is exactly "en", and "b5" for any
        // other value. For example, "zh" becomes "b5".
        String parLang = "en";
        if (!language.equals("en")) { parLang = "b5"; }
        StringBuilder builder = new StringBuilder();
        // ViewUtils.appendFourStrings receives the stored base URL, "&parLang=", parLang and
        // "&StudentID=". The next line appends student.id to the same builder to form url.
        ViewUtils.appendFourStrings(builder, AppUtils.getStoredValue(app, "eSportsUrl", student.schoolCode, parent.id), "&parLang=", parLang, "&StudentID=");
        url = builder.append(student.id).toString();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.esport_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!useNewLayout) {
            // The fallback view has no WebView, so webView stays null. The fav_home handler checks
            // for this before reloading.
            return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), getString(R.string.esport), R.drawable.ic_menu_white_24dp);
        } else {
            rootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
            progressBar = rootView.findViewById(R.id.schoolinfo_webview_progressbar);
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.esport));
            ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

            //Setup the WebView
            webView = rootView.findViewById(R.id.schoolinfo_webview);
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeHandler(this, 10));
            webView.setOnKeyListener(new BackKeyListener(4));
            // The client needs favMenuItem, which onPrepareOptionsMenu sets, to hide the home
            // shortcut on landing pages.
            webView.setWebViewClient(new ESportFragment$3(this));

            //Enable JavaScript
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            //Disable caching
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            //Enable zoom
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setDownloadListener(new AttachmentDownloadListener(this, 7));
            webView.getSettings().setDisplayZoomControls(false);

            //Load the URL
            if (url != null) { webView.loadUrl(url); }

            return rootView;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Keeping this reference lets ESportFragment$3 change the item's visibility after each
        // page load without searching the menu again.
        favMenuItem = menu.findItem(R.id.fav_home);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case android.R.id.home: {//Handle action bar menu button
                MainActivity instance = (MainActivity) getActivity();
                instance.openDrawer();
                return true;
            }
            case R.id.fav_home:
                //Reload the eSport start page
                if (url != null && webView != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
                // This case breaks instead of returning, so the result for fav_home is whatever
                // the superclass returns.
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onResume() {
        super.onResume();
        MainActivity instance = (MainActivity) getActivity();
        // Runs on every resume, so the host's navigation selection is set again with 45 and 0
        // after returning from another screen.
        instance.setCheckedNavItem(45, 0);
    }

}
