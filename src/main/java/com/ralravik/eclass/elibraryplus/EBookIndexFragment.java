/*
 * Hosts the e-library index page in a WebView and opens the books it links to. onCreate resolves
 * the account and the parent record (kept as studentInfo), clears cookies when a WebView is
 * available, and builds eBookUrl from the value stored under eLibPlusEBookUrl for that school code
 * and id, plus a language parameter. onCreateView either shows a WebView-missing dialog or sets up
 * the WebView, whose client catches book_reader.php links, shows a blocking spinner and passes the
 * book id and title to EbookLauncher.checkBookAvailability. dialogShowing stops a second book
 * opening while one is pending; onPause and onDestroyView reset it and dismiss the spinner.
 */
package com.ralravik.eclass.elibraryplus;

import app.model.AccountInfo;
import app.model.BilingualEntry;
import app.model.DialogHelper;
import app.model.LocalizedOption;
import app.model2.AppUtils;
import app.core.EClassDatabase;
import app.valrivo.WebChromeHandler;
import app.download.ChapterTab;
import app.ebook.EbookLauncher;
import app.net.ToolbarHelper;

import base.BaseFragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class EBookIndexFragment
        extends BaseFragment {
    public AccountInfo accountInfo;
    public MyApplication app;
    public LocalizedOption studentInfo;
    public ProgressBar progressBar;
    public View rootView;
    public WebView webView;
    /**
     * True when a WebView is available; onCreateView creates webView only in that case.
     */
    public boolean loggedIn;
    public int accountId;
    public String eBookUrl;
    /**
     * Set while a book is being opened, so that repeated taps on reader links are ignored.
     */
    public boolean dialogShowing = false;

    public EBookIndexFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication) this.getActivity().getApplicationContext();
        Bundle args = this.getArguments();
        // Arguments are read without a null check, so they must be set and carry AppAccountID.
        this.accountId = args.getInt("AppAccountID");
        EClassDatabase store = new EClassDatabase(this.app);
        this.accountInfo = store.getAccount(this.accountId);
        this.studentInfo = store.getParentByAccount(this.accountId);
        this.loggedIn = webview.WebViewSupport.isWebViewAvailable();
        if (this.loggedIn) {
            AppUtils.clearCookies(this.app);
        }
        // The language code is b5 for any app language other than en.
        String appLang = "b5";
        if (AppUtils.getAppLanguage().equals("en")) {
            appLang = "en";
        }
        if (this.studentInfo != null) {
            StringBuilder eBookUrlBuilder = new StringBuilder();
            MyApplication appInfo = this.app;
            BilingualEntry student = this.studentInfo;
            // For example, a stored URL ending in "?x=1" with English gives the same URL ending in
            // "?x=1&parLang=en".
            this.eBookUrl = ToolbarHelper.appendStrings(eBookUrlBuilder, AppUtils.getStoredValue(appInfo, "eLibPlusEBookUrl", student.schoolCode, student.id), "&parLang=", appLang);
        } else {
            // Without a parent record the URL is empty, and the WebView is still asked to load it.
            this.eBookUrl = "";
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no WebView, shows the prompt and returns a placeholder view, leaving webView and
        // progressBar null.
        if (!this.loggedIn) {
            AppCompatActivity activity = (AppCompatActivity) this.getActivity();
            View emptyView = inflater.inflate(R.layout.activity_empty_view, container, false);
            webview.WebViewSupport.showWebViewDialog(activity);
            return emptyView;
        }
        this.rootView = inflater.inflate(R.layout.fragment_elibrary_plus_index, container, false);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.pb_elibrary_webview_progressbar);
        this.webView = (WebView) this.rootView.findViewById(R.id.wv_elibrary_webview);
        this.webView.requestFocus();
        this.webView.setWebChromeClient(new WebChromeHandler(this, 14));
        EBookIndexFragment fragment = this;  // final reference for callback
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // Only reader links are intercepted; every other URL falls through to default
                // loading.
                if (url.contains("/book_reader.php")) {
                    // Returning true cancels the navigation, so a reader link tapped while another
                    // book is opening is dropped.
                    if (dialogShowing) return true;
                    String bookId = request.getUrl().getQueryParameter("BookID");
                    String bookTitle = request.getUrl().getQueryParameter("BookTitle");
                    try {
                        // A missing BookTitle makes decode throw; the catch logs the error and the
                        // title stays null.
                        bookTitle = URLDecoder.decode(bookTitle, StandardCharsets.UTF_8.name());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Without a BookID the link is not intercepted and loads normally.
                    if (bookId != null) {
                        int bookIdInt = Integer.parseInt(bookId);
                        // The flag is set before the dialog, so it stays set even when no dialog
                        // can be shown.
                        dialogShowing = true;
                        // non-cancelable loading dialog with a centered spinner on a transparent background
                        Activity activity = fragment.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // DialogHelper.dialog is a static slot; a dialog already showing there
                            // is dismissed before it is replaced.
                            Dialog current = DialogHelper.dialog;
                            if (current != null && current.isShowing()) {
                                DialogHelper.dismissDialog();
                            }
                            DialogHelper.dialog = new Dialog(activity);
                            DialogHelper.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Not cancelable, so Back cannot close it; it is closed through
                            // DialogHelper.dismissDialog, here or in onPause and onDestroyView.
                            DialogHelper.dialog.setCancelable(false);
                            RelativeLayout layout = new RelativeLayout(activity);
                            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            ProgressBar spinner = new ProgressBar(activity);
                            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layout.addView(spinner, spinnerParams);
                            DialogHelper.dialog.setContentView(layout);
                            // A fully transparent window background, so only the centred spinner
                            // is visible.
                            DialogHelper.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                            DialogHelper.dialog.show();
                        }
                        if (fragment.accountInfo != null && fragment.studentInfo != null) {
                            // The availability check receives a ChapterTab callback with code 2;
                            // on this path this method does not clear the flag itself.
                            EbookLauncher.checkBookAvailability(fragment, bookIdInt, bookTitle, fragment.accountInfo, fragment.studentInfo, new ChapterTab(EBookIndexFragment.this, 2));
                        } else {
                            // Without account or parent data, the spinner is dismissed and the
                            // flag cleared so later reader links still work.
                            DialogHelper.dismissDialog();
                            dialogShowing = false;
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Back steps through the page history while there is any.
        this.webView.setOnKeyListener(new BackKeyListener());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setDisplayZoomControls(false);
        if (this.eBookUrl != null) {
            this.webView.loadUrl(this.eBookUrl);
        }

        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Resetting here means an open that never finished cannot keep blocking reader links once
        // the screen is shown again.
        dialogShowing = false;
        DialogHelper.dismissDialog();
    }

    @Override
    public final void onPause() {
        super.onPause();
        dialogShowing = false;
        DialogHelper.dismissDialog();
    }

}
