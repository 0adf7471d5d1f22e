package display;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ralravik.eclass.R;

/**
 * Window helpers of the full-screen photo and video pages: keeping a page's content clear of the
 * system bars, and giving the bars the app's colour.
 */
public final class DisplayHelper {

    private DisplayHelper() {}

    /** Pads the view by the system bars (and the cut-out), so nothing is drawn beneath them. */
    public static void applyWindowInsets(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /** The status bar gets the toolbar colour, with light icons. */
    public static void updateSystemBars(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.login_theme_dark));
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);
    }
}
