// Stand-in for the result callback of a library's WebView.evaluateJavascript call (an R8 lambda
// merged into MeasurementTask kind 0): keeps the last result the page returned.
package app.measurement;

import android.webkit.ValueCallback;

public final class JavascriptResultCallback implements ValueCallback<String> {
    public volatile String result;

    @Override
    public void onReceiveValue(String value) {
        result = value;
    }
}
