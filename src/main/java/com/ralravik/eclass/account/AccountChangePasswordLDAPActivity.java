/*
 * Shows a change-password web page inside a WebView under a toolbar with back navigation. The page
 * address comes from the "ldapUrl" intent extra. JavaScript and DOM storage are on, file access is
 * off, caching is bypassed and mixed content is blocked. The toolbar's home item finishes the
 * activity.
 */
package com.ralravik.eclass.account;

import app.valrivo.WebChromeHandler;

import app.webview.BackKeyListener;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import app.ui.ActivityHelper;

public class AccountChangePasswordLDAPActivity extends AppCompatActivity {

    public String ldapUrl;
    public WebView webView;
    public ProgressBar progressBar;
    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(com.ralravik.eclass.R.layout.activity_account_change_password_ldap);

        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null. When ldapUrl is missing, the WebView stays blank because the
        // load below is skipped.
        ldapUrl = bundle.getString("ldapUrl");

        toolbar = findViewById(com.ralravik.eclass.R.id.toolbar);
        webView = findViewById(com.ralravik.eclass.R.id.wb_idap_change_pw);
        progressBar = findViewById(com.ralravik.eclass.R.id.pb_change_password);

        // set up actionbar
        toolbar.setTitle(com.ralravik.eclass.R.string.change_password);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(com.ralravik.eclass.R.drawable
                .ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // applyStyle runs after setContentView and the toolbar setup, and setUp then runs a second
        // time.
        ActivityHelper.applyStyle(this);

        ActivityHelper.setUp(this);

        // init webview
        webView.requestFocus();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeHandler(this, 5));
        // Key events in the WebView go to a BackKeyListener built with selector 2.
        webView.setOnKeyListener(new BackKeyListener(2));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // LOAD_NO_CACHE fetches each load from the network instead of reusing cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (ldapUrl != null) {
            webView.loadUrl(ldapUrl);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home simply finishes. Unlike the native password screen, there is no submission
            // state to guard here.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
