package webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.net.ToolbarHelper;

import com.ralravik.eclass.R;

/**
 * Tells whether a WebView implementation is installed. CookieManager.getInstance() loads the
 * WebView provider and throws when the device has none (or it is being updated).
 */
public final class WebViewSupport {
    private WebViewSupport() {}

    public static boolean isWebViewAvailable() {
        try {
            CookieManager.getInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The screen a web page module shows when no WebView is installed: its toolbar with the title
     * and home icon, and a message in place of the page.
     */
    public static View inflateToolbarView(LayoutInflater inflater, ViewGroup container, AppCompatActivity activity, String title, int homeIconRes) {
        View view = inflater.inflate(R.layout.fragment_webview_unavailable, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        ToolbarHelper.setupToolbar(activity, toolbar, homeIconRes, true);
        return view;
    }

    /** Tells the user that the page can't be shown because no WebView is installed. */
    public static void showWebViewDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.webview_unavailable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
