/*
 * Evaluates a JavaScript string in a WebView when run; as a Runnable it can be posted to the
 * thread that Android requires for WebView calls. Every value of count takes the same step: the
 * script is evaluated with a new DoubleTapHtmlCallback built with 1, which receives the script's
 * result.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.webkit.WebView;

import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback;

public final class JsEvalRunnable implements Runnable {
    public final int count;
    public final String javascript;
    public final WebView webView;

    public JsEvalRunnable(WebView webView, String str, int count) {
        this.count = count;
        this.webView = webView;
        this.javascript = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.count) {
            case 0:
                DoubleTapHtmlCallback inc = new DoubleTapHtmlCallback(1);
                this.webView.evaluateJavascript(this.javascript,inc);
                return;

        }

        switch (this.count) {
            case 1:
                DoubleTapHtmlCallback inc = new DoubleTapHtmlCallback(1);
                this.webView.evaluateJavascript(this.javascript,inc);
                return;

        }

        DoubleTapHtmlCallback inc = new DoubleTapHtmlCallback(1);
        this.webView.evaluateJavascript(this.javascript,inc);
    }
}
