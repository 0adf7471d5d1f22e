/*
 * Lets page JavaScript report taps on empty areas, and drops taps that come within debounceMillis
 * of the last accepted one.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.webkit.JavascriptInterface;

public final class ReaderJsBridge {
    public final ReaderFragment readerFragment;

    public ReaderJsBridge(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @JavascriptInterface
    public final void onEmptyAreaTapped() {
        ReaderFragment readerFragment = this.readerFragment;
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - readerFragment.lastUpdateTime;
        // For example, with debounceMillis 300 and the last accepted tap at 1000 ms, a tap at 1200
        // is dropped and a tap at 1300 is accepted.
        if (elapsed >= readerFragment.debounceMillis) {
            readerFragment.lastUpdateTime = currentTimeMillis;
            readerFragment.requireActivity().runOnUiThread(new ReaderRunnable(readerFragment, 4));
        }
    }
}
