/*
 * Shows a school web page for one student in a WebView. onCreate reads the account and student IDs
 * from the arguments, looks up the student and parent, and builds the url field from a stored base
 * URL plus query parameters. onCreateView then takes one of two paths. If no WebView is available
 * it returns a plain toolbar view; otherwise it configures the WebView and loads url. The
 * companion eReportCardKGFragment$1 client reads url from this fragment, and the host must be a
 * MainActivity for the drawer and navigation calls.
 */
package com.ralravik.eclass.eReportCardKG;

import app.media.TextBuilder;

import app.background.PermissionRequestListener;
import app.background.ViewUtils;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;

import app.model2.AppUtils;

import webview.WebViewSupport;

import app.model.BilingualItem;
import app.model.BilingualEntry;

import app.core.EClassDatabase;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.net.ToolbarHelper;
import app.webview.BackKeyListener;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportCardKGFragment extends Fragment {

    public MyApplication app;
    public EClassDatabase dataAccess;

    public String url = "";
    public int studentId, accountId;

    public View rootView;
    public WebView webView;
    public ProgressBar progressBar;
    public BilingualItem student;
    public boolean useNewLayout;

    /**
     * Builds a dialog with no cancel option whose only button passes requestCode to
     * PermissionRequestListener. Codes 1 and 2 show the same storage explanation, and any other
     * code leaves the message empty.
     */
    public final void showStoragePermissionDialog(final int requestCode) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 8, this));
        String message = "";

        switch (requestCode) {
            case 1:
                message = getString(R.string.permission_storage_explantion);
                break;
            case 2:
                message = getString(R.string.permission_storage_explantion);
                break;
        }

        alert.setMessage(message);
        // Because the dialog can't be cancelled, the user can only leave it through the button, so
        // the permission listener always runs.
        alert.setCancelable(false);
        alert.create().show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                return;
            }
            case 2: {// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Without arguments both IDs stay 0, and the lookups below run with ID 0.
        if (bundle != null) { accountId = bundle.getInt("AppAccountID"); studentId = bundle.getInt("AppStudentID"); }
        app = (MyApplication) getActivity().getApplicationContext();
        dataAccess = new EClassDatabase(app);
        student = dataAccess.getStudent(studentId);
        dataAccess.getSchoolByCode(student.schoolCode);
        BilingualEntry parent = dataAccess.getParentByAccount(accountId);
        // The base URL is a stored value keyed by "eReportCardKGUrl", the student's school code
        // and the parent's id. It can differ for each school and parent.
        String currentUrl = AppUtils.getStoredValue(app, "eReportCardKGUrl", student.schoolCode, parent.id);

        try { URLEncoder.encode(student.detailZh, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        // The builder starts as the base URL, then "&parLang=", the app language and
        // "&StudentID=". For example, base "p?a=1" with language "en" gives
        // "p?a=1&parLang=en&StudentID=". ViewUtils.appendIntAndString then receives student.id and
        // "&AppType=P" to finish the string.
        url = ViewUtils.appendIntAndString(TextBuilder.builderOf(currentUrl, "&parLang=").append(AppUtils.getAppLanguage()).append("&StudentID="), student.id, "&AppType=P");

        // This flag chooses the onCreateView path, so it must be set here first. Cookies are
        // cleared only when the WebView path will be used.
        useNewLayout = WebViewSupport.isWebViewAvailable();
        if (useNewLayout) AppUtils.clearCookies(app);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a WebView the method returns the helper's toolbar view early, so webView,
        // progressBar and rootView stay null.
        if (!useNewLayout) {
            return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), container.getResources().getString(R.string.eReportCardKG), R.drawable.ic_menu_white_24dp);
        }
        rootView = inflater.inflate(R.layout.fragment_enotice_webview_new, container, false);
        progressBar = rootView.findViewById(R.id.pb_enotice_webview_progressbar);
        webView = rootView.findViewById(R.id.wv_enotice_webview);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eReportCardKG);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        // This client sends PDF viewer links to PdfActivity and loads all other links inside this
        // WebView.
        webView.setWebViewClient(new eReportCardKGFragment$1(this));
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeHandler(this, 9));
        webView.setOnKeyListener(new BackKeyListener(3));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE fetches every page from the network, so a reopened page is never served
        // from a stale cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setDownloadListener(new AttachmentDownloadListener(this, 6));

        //Load the URL
        if (url != null) { webView.loadUrl(url); }

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {//Handle action bar menu button
                // The cast assumes the host is MainActivity; any other host throws
                // ClassCastException here.
                MainActivity instance = (MainActivity) getActivity();
                instance.openDrawer();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainActivity instance = (MainActivity) getActivity();
        // This runs on every resume, not just at creation, so returning from another screen
        // re-applies the navigation selection with 41 and 0.
        instance.setCheckedNavItem(41, 0);
    }

}
