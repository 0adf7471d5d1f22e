package screen;

import android.app.Activity;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.ralravik.eclass.R;

/**
 * Window set-up shared by the main screens, done before setContentView.
 */
public final class ScreenSetup {
    private ScreenSetup() {
    }

    /** Keeps the content below the status bar and lets the window draw the bar background. */
    public static void prepareWindow(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** Gives the status bar the app's dark primary colour. */
    public static void prepareStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar));
    }
}
