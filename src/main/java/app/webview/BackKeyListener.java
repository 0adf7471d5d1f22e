/*
 * Handles key events on a WebView by stepping back through its history when the back key is
 * pressed and a previous page exists. The mode passed to the constructor picks one switch branch.
 * Most branches behave alike, but mode 7 never navigates and mode 11 also refuses to leave a page
 * whose URL contains "paid_items.php". Returning true consumes the key. Returning false lets the
 * host handle it.
 */
package app.webview;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class BackKeyListener implements View.OnKeyListener {
   /**
    * Chosen once at construction. Values 0 to 13 have their own case, and every other value takes
    * the default branch.
    */
   public final int mode;

   public BackKeyListener(int mode) {
      this.mode = mode;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      switch(this.mode) {
         case 0:
            // Only key-down is acted on. The matching key-up returns false, so one press goes back
            // one page, not two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               // The listener must be attached to a WebView, or this cast throws
               // ClassCastException.
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            // False when there is no history or another key was pressed, so back can still reach
            // the activity.
            return false;
         // Modes 1 to 6, 8 to 10, 12 and 13 repeat mode 0's checks exactly.
         case 1:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 2:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 3:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 4:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 5:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 6:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 7:
            // back key is not consumed in this mode
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK) {
                  // The result of canGoBack is discarded, so history is left untouched and the key
                  // falls through.
                  webView.canGoBack();
               }
            }

            return false;
         case 8:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 9:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 10:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 11:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               // The literal 4 is KEYCODE_BACK. If the current URL is, for example,
               // ".../paid_items.php?id=3", the condition fails and the key passes to the host
               // instead of navigating back.
               if (keyCode == 4 && webView.canGoBack() && !webView.getUrl().contains("paid_items.php")) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 12:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         case 13:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
         // Any mode outside 0 to 13 behaves like mode 0.
         default:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               WebView webView = (WebView)view;
               if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                  webView.goBack();
                  return true;
               }
            }

            return false;
      }
   }
}
