/*
 * Opens the terms-of-use page in the app's language inside a WebView. When the screen is created,
 * it also sets termsLastUpdateCheck to true in MyPrefsFile. The flag is written before the page
 * starts loading, so opening the screen sets it even if the page never loads.
 */
package com.ralravik.eclass.settings;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;

import app.model2.AppUtils;

/**
 * Shows the Terms of Use page in a WebView, the counterpart of PrivacyPolicyActivity, and records
 * that the terms have been read.
 */
public class TermsOfUseActivity extends AppCompatActivity {

    public WebView webView;

    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.terms_of_use);
        }
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putBoolean("termsLastUpdateCheck", true);
        // commit() writes the flag synchronously, so it is stored before the WebView is set up.
        editor.commit();
        webView = findViewById(R.id.terms_webview);
        progressBar = findViewById(R.id.terms_progressbar);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeHandler(this, 3));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network on every open, so edited terms show at
        // once.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setDownloadListener(new AttachmentDownloadListener(this, 3));
        // The parLang query value comes from AppUtils.getAppLanguage(), so the page follows the
        // app's language.
        String url = "https://www.portal.example/terms_of_use/index.php?parLang=".concat(AppUtils.getAppLanguage());
        webView.loadUrl(url);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button acts as back. The super call still runs, and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
