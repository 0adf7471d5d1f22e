/*
 * Shows a homework page from a URL in a WebView, or a toolbar-only fallback view when
 * WebViewSupport reports that no WebView is available. onCreate reads "HomeworkURL" from the
 * arguments and clears cookies when a WebView can be used. onCreateView then configures the
 * WebView, its clients and its download listener and loads the URL. showPermissionDialog explains
 * storage access before PermissionRequestListener acts on its button, and the home button pops the
 * back stack.
 */
package com.ralravik.eclass.homework;

import app.background.PermissionRequestListener;

import android.annotation.SuppressLint;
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

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;
import app.model2.AppUtils;
import webview.WebViewSupport;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

@SuppressLint("NewApi")
public class HomeworkWebFragment extends base.BaseFragment {

    public MyApplication application;
    public String homeworkUrl;
    public ProgressBar progressBar;
    public View rootView;
    public WebView webView;
    /**
     * Set once in onCreate; onCreateView checks it before touching any WebView.
     */
    public boolean webViewSupported;

    /**
     * Shows a dialog whose only button is handled by a PermissionRequestListener built from
     * call_type and this fragment; types 1 and 2 both show the storage explanation.
     */
    public final void showPermissionDialog(int call_type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(call_type, 12, this));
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
        // Because it cannot be cancelled, the dialog closes only through the positive button.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MyApplication myApp = (MyApplication) getActivity().getApplicationContext();
        application = myApp;
        Bundle args = getArguments();
        // args is used without a null check, so this fragment must be created with arguments; a
        // missing "HomeworkURL" leaves homeworkUrl null and nothing is loaded.
        homeworkUrl = args.getString("HomeworkURL");
        webViewSupported = WebViewSupport.isWebViewAvailable();
        if (webViewSupported) {
            // Cookies are cleared only when a WebView can be created, before any page is loaded.
            AppUtils.clearCookies(myApp);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On this path rootView, progressBar and webView all stay null.
        if (!webViewSupported) {
            return WebViewSupport.inflateToolbarView(inflater, container,
                (AppCompatActivity) getActivity(), container.getResources().getString(R.string.ehomework), R.drawable.ic_arrow_back_white_24dp);
        }
        rootView = inflater.inflate(R.layout.fragment_ehomework_webview, container, false);
        progressBar = rootView.findViewById(R.id.pb_ehomework_webview_progressbar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ehomework);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);
        webView = rootView.findViewById(R.id.wv_ehomework_webview);
        webView.setWebViewClient(new HomeworkWebViewClient(this));
		webView.requestFocus();
        webView.setWebChromeClient(new WebChromeHandler(this, 19));
        // JavaScript, DOM storage and file access are switched on for the page, and LOAD_NO_CACHE
        // makes each load skip the WebView's HTTP cache.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
		// hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// Downloads started by the page go to AttachmentDownloadListener rather than being left
		// unhandled by the WebView.
		webView.setDownloadListener(new AttachmentDownloadListener(this, 11));
        if (homeworkUrl != null) {
            webView.loadUrl(homeworkUrl);
        }
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The back arrow leaves this screen by popping the activity's fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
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
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(12, 0);
    }

}
