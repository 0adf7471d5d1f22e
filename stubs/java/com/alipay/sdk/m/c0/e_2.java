// Stand-in for the Alipay SDK's in-app H5 pay window (R8-minified as com.alipay.sdk.m.c0.e_2; the
// SDK is not served): a title bar with back and refresh buttons over a web view and its progress
// bar. Only the members the app's code reads; nothing in the app opens it, so no payment is made.
package com.alipay.sdk.m.c0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.loading.PaymentState;

public class e_2 extends LinearLayout {
    /** The main-thread handler the window posts its delayed button work to. */
    public static final Handler k = new Handler(Looper.getMainLooper());

    /** first: show the title bar, second: show the loading progress. */
    public Pair<Boolean, Boolean> f = new Pair<>(true, true);
    /** Back button. */
    public ImageView a_4;
    /** Refresh button. */
    public ImageView c;
    public ProgressBar d;
    public WebView e;
    /** The window that hosts this view. */
    public Object g;
    public PaymentState i;

    public e_2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        a_4 = new ImageView(context);
        c = new ImageView(context);
        d = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        e = new WebView(context);
        addView(a_4);
        addView(c);
        addView(d);
        addView(e);
    }

    public WebView getWebView() {
        return e;
    }

    public ImageView getRefreshButton() {
        return c;
    }

    public String getUrl() {
        return e.getUrl();
    }

    /** Releases the web view once the window has been hidden. */
    public void c() {
        removeView(e);
        e.destroy();
    }
}
