package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;

import com.ralravik.eclass.R;

/**
 * Window set-up shared by the app's activities, called before setContentView.
 */
public final class ActivityHelper {

    private ActivityHelper() {}

    /** Keeps the content inside the system bars. */
    public static void setUp(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
    }

    /** Gives the status bar the colour of the app's toolbars. */
    public static void applyStyle(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.login_theme_dark));
    }

    /** Keeps a screen's app bar below the status bar when the window draws behind it. */
    public static void setupAppBar(Activity activity, View appBar) {
        ViewCompat.setOnApplyWindowInsetsListener(appBar, (view, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
            return insets;
        });
    }
}
