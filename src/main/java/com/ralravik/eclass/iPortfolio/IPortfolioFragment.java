/*
 * Opens the student's iPortfolio page in a WebView. onCreate reads the account and student ids and
 * looks up the student and the parent through EClassDatabase. It then reads the stored iPortfolio
 * address for the school and parent and appends language and student parameters to it.
 * onCreateView loads that URL, or returns a toolbar-only view when no WebView is available. The
 * home button opens the drawer.
 */
package com.ralravik.eclass.iPortfolio;

import app.media.TextBuilder;

import app.background.PermissionRequestListener;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import app.webview.BackKeyListener;

import app.model.BilingualEntry;
import app.model.BilingualItem;

import app.core.EClassDatabase;

import app.model2.AppUtils;
import webview.WebViewSupport;

import app.net.ToolbarHelper;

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
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IPortfolioFragment extends Fragment {
    public MyApplication application;
    public EClassDatabase portfolioRepository;
    public String portfolioUrl;
    public int accountId, studentId;
    public BilingualItem studentInfo;
    public ProgressBar progressBar;
    public View rootView;
    public WebView webView;
    public boolean webViewSupported;

    /**
     * Starts as an empty string so portfolioUrl is non-null before onCreate builds the real
     * address.
     */
    public IPortfolioFragment() {
        this.portfolioUrl = "";
    }

    /**
     * Works like the homework web screen's dialog, but passes 13 and this fragment to
     * PermissionRequestListener; types 1 and 2 both show the storage explanation.
     */
    public final void showPermissionDialog(int call_type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(call_type, 13, this));
        String message = "";
        switch (call_type) {
            case 1:
                message = getString(R.string.permission_storage_explantion);
                break;
            case 2:
                message = getString(R.string.permission_storage_explantion);
                break;
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
        }
        // The cast requires the application object to be MyApplication.
        MyApplication myApp = (MyApplication) getActivity().getApplicationContext();
        application = myApp;
        portfolioRepository = new EClassDatabase(myApp);
        // studentInfo and parentInfo are dereferenced right away, so the database must hold a
        // student for studentId and a parent for accountId.
        studentInfo = portfolioRepository.getStudent(studentId);
        portfolioRepository.getSchoolByCode(studentInfo.schoolCode);
        BilingualEntry parentInfo = portfolioRepository.getParentByAccount(accountId);
		// The base address is a stored value keyed by the school code and the parent's id.
		String portfolioServerUrl = AppUtils.getStoredValue(application, "iPortfolioUrl", studentInfo.schoolCode, parentInfo.id);
        try {
            URLEncoder.encode(studentInfo.detailZh, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Parameters are appended with "&", so the stored base is expected to already hold a query
        // string; for example, a base S?a=1 with language en and student 5 becomes
        // S?a=1&parLang=en&StudentID=5.
        this.portfolioUrl = TextBuilder.builderOf(portfolioServerUrl,
            "&parLang=").append(AppUtils.getAppLanguage()).append("&StudentID=").append(studentInfo.id).toString();
        webViewSupported = WebViewSupport.isWebViewAvailable();
        if (webViewSupported) {
            AppUtils.clearCookies(myApp);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same fallback as the homework screen, but with the menu icon, since this screen opens
        // the drawer instead of going back.
        if (!webViewSupported) {
            return WebViewSupport.inflateToolbarView(inflater, container,
                (AppCompatActivity) getActivity(), container.getResources().getString(R.string.iportfolio), R.drawable.ic_menu_white_24dp);
        }
        rootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
		progressBar = rootView.findViewById(R.id.schoolinfo_webview_progressbar);
        webView = rootView.findViewById(R.id.schoolinfo_webview);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.iportfolio);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
		webView.setWebViewClient(new iPortfolioFragment$1(this));
		webView.requestFocus();
        webView.setWebChromeClient(new WebChromeHandler(this, 20));
		webView.setOnKeyListener(new BackKeyListener(9));
        // A WebView keeps a single WebViewClient, so this one replaces the client set above and is
        // the one that handles navigation.
        webView.setWebViewClient(new iPortfolioFragment$4(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE makes each load skip the WebView's HTTP cache; zoom works by pinch, with
        // the on-screen buttons hidden.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Downloads started by the portfolio page go to AttachmentDownloadListener.
        webView.setDownloadListener(new AttachmentDownloadListener(this, 12));
        if (portfolioUrl != null) {
            webView.loadUrl(portfolioUrl);
        }
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home icon opens the drawer; the cast requires the host to be MainActivity.
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) getActivity()).openDrawer();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                    break;
                }
                break;
            case 2:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                    break;
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        // Re-marks this screen's drawer entry on each resume.
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(30, 0);
    }
}
