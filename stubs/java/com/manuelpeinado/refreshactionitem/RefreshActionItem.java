// Stand-in for RefreshActionItem (com.manuelpeinado.refreshactionitem, not served): an action bar
// item that is a refresh button, or a spinning progress indicator while work runs. Only the members
// the app calls.
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class RefreshActionItem extends FrameLayout implements View.OnClickListener {

    /** Told when the refresh button is pressed. */
    public interface RefreshActionListener {
        void onRefreshButtonClick(RefreshActionItem sender);
    }

    private final ImageButton refreshButton;
    private final ProgressBar progressIndicator;
    private MenuItem menuItem;
    private ProgressIndicatorType progressIndicatorType = ProgressIndicatorType.INDETERMINATE;
    private RefreshActionListener refreshActionListener;

    public RefreshActionItem(Context context) {
        this(context, null);
    }

    public RefreshActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshButton = new ImageButton(context);
        refreshButton.setImageResource(android.R.drawable.ic_popup_sync);
        refreshButton.setBackgroundColor(Color.TRANSPARENT);
        refreshButton.setContentDescription("Refresh");
        refreshButton.setOnClickListener(this);
        progressIndicator = new ProgressBar(context);
        progressIndicator.setIndeterminate(true);
        progressIndicator.setVisibility(GONE);
        addView(refreshButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(progressIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public void setProgressIndicatorType(ProgressIndicatorType type) {
        this.progressIndicatorType = type;
    }

    public void setRefreshActionListener(RefreshActionListener listener) {
        this.refreshActionListener = listener;
    }

    /** The spinner replaces the button while shown, and the button comes back when hidden. */
    public void showProgress(boolean show) {
        progressIndicator.setVisibility(show ? VISIBLE : GONE);
        refreshButton.setVisibility(show ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (refreshActionListener != null) {
            refreshActionListener.onRefreshButtonClick(this);
        }
    }
}
