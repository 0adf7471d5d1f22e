/*
 * Drives BackKeyListener against a Robolectric WebView whose shadow holds a two-page history,
 * sending key events straight to onKey and checking which of them it reports as consumed.
 */
package app.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web-page modules' back key: it walks the page history, and leaves the screen at the first page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackKeyListenerTest {

    @Test
    public void backWalksHistoryThenLetsTheScreenClose() {
        WebView webView = new WebView(ApplicationProvider.getApplicationContext());
        shadowOf(webView).pushEntryToHistory("https://school.example/first");
        shadowOf(webView).pushEntryToHistory("https://school.example/second");
        BackKeyListener listener = new BackKeyListener(0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // A key release is reported as not consumed, and it leaves the history where it was.
        assertFalse(listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // A press at the second page is consumed, which takes the view back one page.
        assertTrue(listener.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // The same press again, now at the first page, is not consumed, so the back key falls
        // through to the screen.
        assertFalse(listener.onKey(webView, KeyEvent.KEYCODE_BACK, back));
    }
}
