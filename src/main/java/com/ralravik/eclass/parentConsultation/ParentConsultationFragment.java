/*
 * Shows one student's parent-consultation web page inside a WebView. onCreate reads the account
 * and student ids from the fragment arguments and looks both up in the local database. It builds
 * the page URL from a stored per-school value plus student, language and app-type parameters, and
 * it records whether a WebView can be used. onCreateView then either returns a toolbar-only
 * fallback view or sets up and loads the WebView. The toolbar's home button opens the host
 * activity's navigation drawer.
 */
package com.ralravik.eclass.parentConsultation;

import app.valrivo.WebChromeHandler;

import app.model.BilingualItem;
import app.model.BilingualEntry;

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

import app.core.EClassDatabase;

import app.net.ToolbarHelper;

import app.model2.AppUtils;

public class ParentConsultationFragment extends Fragment{
    public MyApplication app;
    public int studentId;
    public int accountId;
    /**
     * Starts empty and is completed in onCreate before onCreateView loads it.
     */
    public String url = "";
    public View rootView;
    public EClassDatabase schoolDatabase;
    public BilingualItem student;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Set in onCreate and read in onCreateView. When it is false, webView, progressBar and
     * rootView are never assigned.
     */
    public boolean showWebView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle extras = getArguments();
        // Without arguments both ids stay 0, and the database lookups below run with id 0.
        if (extras != null) {
            this.accountId = extras.getInt("AppAccountID");
            this.studentId = extras.getInt("AppStudentID");
        }
        this.app = ((MyApplication)getActivity().getApplicationContext());

        this.schoolDatabase = new EClassDatabase(this.app);
        this.student = this.schoolDatabase.getStudent(this.studentId);
        this.schoolDatabase.getSchoolByCode(this.student.schoolCode);
        BilingualEntry account = this.schoolDatabase.getParentByAccount(this.accountId);
        this.url = AppUtils.getStoredValue(this.app, "parentConsultation", this.student.schoolCode, account.id);
        // The parameters are joined with & rather than ?, so the stored value must already carry a
        // query string. For example, a student with id 42 and language en appends
        // &StudentID=42&parLang=en&AppType=P.
        this.url += "&StudentID=" + this.student.id + "&parLang=" + AppUtils.getAppLanguage() + "&AppType=P";
        showWebView = webview.WebViewSupport.isWebViewAvailable();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!showWebView)
            return webview.WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity)getActivity(),
                    container.getResources().getString(R.string.parent_consultation), R.drawable.ic_menu_white_24dp);

        rootView = inflater.inflate(R.layout.fragment_parent_consultation_webview, container, false);
        progressBar = rootView.findViewById(R.id.pb_webview_progressbar);
        webView = rootView.findViewById(R.id.wv_webview);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.parent_consultation);
        ToolbarHelper.setupToolbar((AppCompatActivity)getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

        // Setting a WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new ParentConsultationWebViewClient());
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeHandler(this, 23));

        // JavaScript, script-opened windows and DOM storage are turned on for the page.
        // LOAD_NO_CACHE makes every load go to the network rather than use cached copies.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(this.url);

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The cast requires the fragment to be hosted by MainActivity. Returning true consumes
            // the event, so super is not consulted.
            case android.R.id.home:
                ((MainActivity)getActivity()).openDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Avoid redirecting to browser
    public class ParentConsultationWebViewClient extends WebViewClient {
        /**
         * Delegating to the default result lets the WebView load the requested URL in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
