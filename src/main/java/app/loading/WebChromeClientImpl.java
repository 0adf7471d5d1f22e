/*
 * WebView chrome client whose behaviour depends on mode, with target cast to a different type in
 * each mode. Mode 0 serves an e_2 view whose g field is a PaymentLock: it sets visibility and
 * progress on the view's d field, copies page titles into the lock's title bar and inspects
 * JavaScript prompts. Any other mode serves a SwimmingGalaFragment, updating its progress bar and
 * otherwise falling back to the default WebChromeClient behaviour.
 */
package app.loading;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralravik.eclass.epos.EPOSTaskRunnable;
import com.ralravik.eclass.swimmingGala.SwimmingGalaFragment;

public final class WebChromeClientImpl extends WebChromeClient {
    public final int mode;
    public final Object target;

    public WebChromeClientImpl(Object obj, int i) {
        super();
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        switch (mode) {
            case 0:
                com.alipay.sdk.m.c0.e_2 sdkView = (com.alipay.sdk.m.c0.e_2) target;
                // When f.second is false, d is set to GONE (8). When it is true, d becomes
                // INVISIBLE (4) above 90 and otherwise shows the progress. For example, 95 hides
                // it, while 40 makes an invisible d visible again and sets it to 40.
                if (sdkView.f.second) {
                    if (i > 90) {
                        sdkView.d.setVisibility(4);
                        return;
                    }
                    if (sdkView.d.getVisibility() == 4) {
                        sdkView.d.setVisibility(0);
                    }
                    sdkView.d.setProgress(i);
                    return;
                }
                sdkView.d.setVisibility(8);
                return;
            default:
                super.onProgressChanged(webView, i);
                SwimmingGalaFragment swimmingGalaFragment = (SwimmingGalaFragment) target;
                // At 100 the bar is removed with GONE, and below that the value is copied straight
                // to the bar.
                if (i < 100) {
                    swimmingGalaFragment.progressBar.setProgress(i);
                    return;
                } else {
                    swimmingGalaFragment.progressBar.setVisibility(View.GONE);
                    return;
                }
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String str) {
        switch (mode) {
            case 0:
                com.alipay.sdk.m.c0.e_2 sdkView = (com.alipay.sdk.m.c0.e_2) target;
                PaymentLock paymentLock = (PaymentLock) sdkView.g;
                synchronized (paymentLock) {
                    // A title is skipped when it starts with http or when the current URL ends
                    // with it, so values that look like addresses are not shown.
                    if (!str.startsWith("http") && !sdkView.getUrl().endsWith(str)) {
                        paymentLock.titleBar.getTitle().setText(str);
                    }
                }
                return;
            default:
                super.onReceivedTitle(webView, str);
                return;
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        switch (mode) {
            case 0:
                com.alipay.sdk.m.c0.e_2 sdkView = (com.alipay.sdk.m.c0.e_2) target;
                PaymentLock registry = (PaymentLock) sdkView.g;
                // Synchronizes on the same PaymentLock as onReceivedTitle.
                synchronized (registry) {
                    // Only a message that starts with <head> and contains sdk_result_code: posts
                    // the task to the activity's UI thread. Every prompt in this mode is cancelled
                    // and true is returned, so WebView shows no prompt dialog of its own.
                    if (str2.startsWith("<head>") && str2.contains("sdk_result_code:")) {
                        registry.activity.runOnUiThread(new EPOSTaskRunnable(registry, 13));
                    }
                    jsPromptResult.cancel();
                }
                return true;
            default:
                return super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
        }
    }
}
