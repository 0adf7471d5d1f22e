package app.loading;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The Alipay H5 pay window: a stack of pay views under one title bar. Callers lock on it while
 * they change the stack; animating is set while a view slides in or out.
 */
public class PaymentLock extends FrameLayout implements PaymentState {
    public final Activity activity;
    public final TitleBar titleBar;
    public boolean animating;
    /** The context the SDK's event log writes under. */
    public Object logContext;

    public PaymentLock(Activity activity) {
        super(activity);
        this.activity = activity;
        this.titleBar = new TitleBar(activity);
    }

    /** Back: the top pay view is removed, and the window closes when none is left. */
    public void handleBack() {
        if (getChildCount() > 1) {
            removeViewAt(getChildCount() - 1);
        } else {
            activity.finish();
        }
    }

    /** The window's title, and the views it shows per tag. */
    public static final class TitleBar extends LinearLayout {
        public final TextView title;
        public final HashMap<String, View> views = new HashMap<>();

        public TitleBar(Activity activity) {
            super(activity);
            title = new TextView(activity);
            addView(title);
        }

        public TextView getTitle() {
            return title;
        }

        public View remove(String tag) {
            return views.remove(tag);
        }
    }
}
