/*
 * Shows a per-school e-learning timetable page for one student in an embedded WebView. onCreate
 * resolves the student and parent records from the local database, builds the page URL from a
 * stored value plus language and student ID, and clears cookies. onCreateView then configures the
 * WebView and loads that URL, or returns a toolbar-only view when no WebView is available. Links
 * open inside the same WebView, and the toolbar home button opens MainActivity's drawer.
 */
package com.ralravik.eclass.elearningtimetable;

import app.valrivo.WebChromeHandler;

import app.webview.BackKeyListener;

import app.model.BilingualItem;
import app.model.BilingualEntry;

import app.net.ToolbarHelper;

import app.core.EClassDatabase;

import app.model2.AppUtils;

import webview.WebViewSupport;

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

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class eLearningTimetableFragment extends Fragment {

    public View mRootView;
    public WebView mWebView;
    public ProgressBar mProgressBar;
    public EClassDatabase eClassDatabase;
    public BilingualItem mStudentInfo;

    public String mUrl = "";
    /**
     * Both IDs stay 0 when no arguments are passed, and onCreate still uses them for the database
     * lookups.
     */
    public int accountID, studentID;
    public boolean isWebViewAvalable;

    public MyApplication application;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle extras = getArguments();
        if (extras != null) {
            accountID = extras.getInt("AppAccountID");
            studentID = extras.getInt("AppStudentID");
        }

        // Needs an attached activity whose application context is a MyApplication, and the student
        // record must resolve, since schoolCode is read with no null check.
        application = (MyApplication) getActivity().getApplicationContext();
        eClassDatabase = new EClassDatabase(application);
        mStudentInfo = eClassDatabase.getStudent(studentID);
        eClassDatabase.getSchoolByCode(mStudentInfo.schoolCode);
        BilingualEntry parentInfo = eClassDatabase.getParentByAccount(accountID);

        String url = AppUtils.getStoredValue(application, "eLearningTimetableUrl", mStudentInfo.schoolCode, parentInfo.id);
        try {
            URLEncoder.encode(mStudentInfo.getLocalizedName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The values are joined with &, so the stored URL is expected to already carry a query
        // string. For a stored value T, language en and student id 5, mUrl becomes
        // T&parLang=en&StudentID=5.
        url += "&parLang=" + AppUtils.getAppLanguage() + "&StudentID=" + mStudentInfo.id;
        mUrl = url;

        isWebViewAvalable = WebViewSupport.isWebViewAvailable();
        // Cookies are cleared on each creation, but only when a WebView exists, so the page loads
        // without cookies left from earlier pages.
        if (isWebViewAvalable) {
            AppUtils.clearCookies(application);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isWebViewAvalable) {
            // Without a WebView a toolbar-only view is returned early and mWebView stays null, so
            // nothing below runs.
            return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), container.getResources().getString(R.string.elearning_timetable), R.drawable.ic_menu_white_24dp);
        }

        mRootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.schoolinfo_webview_progressbar);
        mWebView = (WebView) mRootView.findViewById(R.id.schoolinfo_webview);

        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.elearning_timetable);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

        mWebView.setWebViewClient(new AnnouncementWebViewClient());
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new WebChromeHandler(this, 13));
        mWebView.setOnKeyListener(new BackKeyListener(5));
        // Each requested link is loaded into this same WebView, and returning true reports it as
        // handled, so navigation never leaves the view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Pages are always fetched from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setDisplayZoomControls(false);

        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }

        return mRootView;
    }

    public class AnnouncementWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home opens the navigation drawer; the cast requires the fragment to be hosted by
            // MainActivity.
            case android.R.id.home:
                ((MainActivity)getActivity()).openDrawer();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // Marks this screen's navigation item again each time the fragment resumes, which also
        // needs a MainActivity host.
        super.onResume();
        ((MainActivity)getActivity()).setCheckedNavItem(34, 0);
    }
}
