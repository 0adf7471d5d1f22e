/*
 * On a Back key-down, steps the WebView back through its history and consumes the event; with no
 * history, or for other keys and key-up, the event passes on.
 */
package com.ralravik.eclass.elibraryplus;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class BackKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            WebView wv = (WebView) view;
            if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
                wv.goBack();
                handled = true;
            }
        }

        return handled;
    }
}
