// Stand-in for Chris Banes' Android-PullToRefresh library (com.github.chrisbanes.pulltorefresh:
// library:2.1.1, an apklib with no compiled classes): a vertical layout holding a header and a
// scrollable view. Dragging down while the view is at its top shows the header ("pull" label, then
// "release" label past a threshold); releasing there refreshes ("refreshing" label) and calls the
// OnRefreshListener until onRefreshComplete(). Only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView headerSubLabel;
    private final LoadingLabels labels = new LoadingLabels();
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private int state = STATE_RESET;
    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        headerLabel = new TextView(context);
        headerSubLabel = new TextView(context);
        headerSubLabel.setVisibility(GONE);
        header.addView(headerLabel);
        header.addView(headerSubLabel);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that this layout scrolls and refreshes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top, so a pull may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return labels;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Shows the refreshing header and calls the refresh listener (after this call returns). */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        setState(STATE_REFRESHING);
        post(new Runnable() {
            @Override
            public void run() {
                callRefreshListener();
            }
        });
    }

    /** Ends a refresh: the header is hidden again. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(STATE_RESET);
        }
    }

    public void setPullLabel(CharSequence pullLabel) {
        labels.setPullLabel(pullLabel);
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        labels.setRefreshingLabel(refreshingLabel);
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        labels.setReleaseLabel(releaseLabel);
    }

    private void callRefreshListener() {
        if (onRefreshListener != null && isRefreshing()) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setState(int newState) {
        state = newState;
        View header = getChildAt(0);
        header.setVisibility(newState == STATE_RESET ? GONE : VISIBLE);
        header.setTranslationY(0);
        if (newState == STATE_REFRESHING) {
            headerLabel.setText(labels.refreshingLabel);
        } else if (newState == STATE_RELEASE_TO_REFRESH) {
            headerLabel.setText(labels.releaseLabel);
        } else {
            headerLabel.setText(labels.pullLabel);
        }
    }

    private int refreshThreshold() {
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && event.getY() - initialY > touchSlop && isReadyForPullStart()) {
                    beingDragged = true;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing() || !beingDragged) {
            return super.onTouchEvent(event);
        }
        float distance = event.getY() - initialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setState(distance / 2 >= refreshThreshold() ? STATE_RELEASE_TO_REFRESH : STATE_PULLING);
                return true;
            case MotionEvent.ACTION_UP:
                beingDragged = false;
                if (state == STATE_RELEASE_TO_REFRESH) {
                    setRefreshing(true);
                } else {
                    setState(STATE_RESET);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                setState(STATE_RESET);
                return true;
            default:
                return true;
        }
    }

    /** The header's texts. */
    private final class LoadingLabels implements ILoadingLayout {
        CharSequence pullLabel = "Pull to refresh";
        CharSequence refreshingLabel = "Loading...";
        CharSequence releaseLabel = "Release to refresh";

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            headerSubLabel.setText(label);
            headerSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            if (state == STATE_PULLING) {
                headerLabel.setText(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
            if (state == STATE_REFRESHING) {
                headerLabel.setText(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
            if (state == STATE_RELEASE_TO_REFRESH) {
                headerLabel.setText(releaseLabel);
            }
        }
    }
}
