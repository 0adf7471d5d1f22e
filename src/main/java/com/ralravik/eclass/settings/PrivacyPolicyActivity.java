/*
 * Shows the privacy policy page in a WebView. When no WebView is available, it shows an empty
 * layout with the action bar and a dialog instead. Otherwise it records privacyLastUpdateCheck as
 * true in MyPrefsFile, clears cookies, configures the WebView and loads the policy page in the
 * app's current language.
 */
package com.ralravik.eclass.settings;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;

import app.model2.AppUtils;

import app.ui.ActivityHelper;

public class PrivacyPolicyActivity extends AppCompatActivity {

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout holding a WebView is inflated, so the fallback branch never
        // inflates one.
        if (!webview.WebViewSupport.isWebViewAvailable()) {
            String title = getString(R.string.privacy_policy);

            setContentView(R.layout.activity_empty_view);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);

            webview.WebViewSupport.showWebViewDialog(this);
        } else {
            setContentView(R.layout.activity_privacy_policy);
            ActivityHelper.setUp(this);
            ActivityHelper.setUp(this);
            ActivityHelper.applyStyle(this);
            setTaskDescription(AppUtils.buildTaskDescription());

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.privacy_policy);

            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("privacyLastUpdateCheck", true);
            // commit writes synchronously, so the flag is on disk before the page starts loading.
            editor.commit();

            AppUtils.clearCookies(getApplicationContext());

            RelativeLayout layout = findViewById(R.id.rl_container);
            webView = findViewById(R.id.privacy_webview);
            progressBar = findViewById(R.id.privacy_progressbar);

            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // URLs to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeHandler(this, 2));

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            // LOAD_NO_CACHE makes each load fetch the page from the network instead of a stored
            // copy.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setDownloadListener(new AttachmentDownloadListener(this, 2));

            String language = AppUtils.getAppLanguage();
            // The language code is appended as the parLang query value. For example, a language of
            // en gives a URL ending in parLang=en.
            String url = "https://www.portal.example/privacy_policy/index.php?parLang=".concat(language);
            webView.loadUrl(url);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This class does not override onBackPressed, so the up button here finishes without
            // the custom exit animation that the other settings screens apply.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
