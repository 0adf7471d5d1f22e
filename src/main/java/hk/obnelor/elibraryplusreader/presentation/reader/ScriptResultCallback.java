/*
 * Receives a WebView script result and reports it to a callback in one of two ways chosen by
 * count.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;
import logging.AppLogger;
import org.readium.r2.navigator.R2BasicWebView;

public final class ScriptResultCallback implements ValueCallback<String> {
    public final int count;
    public final Function1 callback;

    public ScriptResultCallback(int count, Function1 callback) {
        this.count = count;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(String str) {
        switch (this.count) {
            // Count 0 ignores the script's result and tells the callback true. If that call
            // throws, the error is logged and the callback is told false, and an exception from
            // that second call is not caught.
            case 0:
                Object resultApply;
                Function1 onResult = this.callback;
                try {
                    resultApply = Boolean.valueOf(true);
                    onResult.invoke(resultApply);
                    return;

                } catch (Exception e) {
                    AppLogger.Logger2.error(e, "[Review UI] [MIDDLE-LINE IMAGE BORDER] Error applying middle-line class and CSS");
                    resultApply = Boolean.valueOf(false);
                    onResult.invoke(resultApply);
                    return;
                }
            default:
                R2BasicWebView.a(this.callback, str);
                return;
        }
    }
}
