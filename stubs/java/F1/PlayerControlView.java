// Stand-in for media3-ui's PlayerControlView (R8-minified as F1.s in the app's build), whose
// settings popup and player fields are private in the served library. Only the members the app's
// merged listeners (app/reader/ui/ClickDispatcher, app/dispatch/CarouselLayoutListener) reach.
package F1;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

public class PlayerControlView extends FrameLayout {
    /** The settings adapter; its subTexts holds the sub-texts of the settings rows. */
    public static class SettingsAdapter {
        public Object subTexts = new String[2];
    }

    /** Whether the view is in full-screen mode. */
    public boolean isFullScreen = true;
    /** The player controlled; null when none is attached. */
    public Player player;
    public SettingsAdapter settingsAdapter = new SettingsAdapter();
    /** The settings popup. */
    public PopupWindow settingsWindow;
    /** Margin of the settings popup from the view's edges. */
    public int settingsWindowMargin;
    /** The settings button the popup is anchored to. */
    public View settingsButton;
    /** The playback speed and audio track adapters. */
    public RecyclerView.Adapter<?> playbackSpeedAdapter;
    public RecyclerView.Adapter<?> audioTrackSelectionAdapter;
    private final RecyclerView settingsView;

    public PlayerControlView(Context context) {
        super(context);
        settingsView = new RecyclerView(context);
        settingsWindow = new PopupWindow(settingsView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    }

    /** Enters or leaves full-screen mode. */
    public void updateIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        requestLayout();
    }

    /** Fits the settings popup to its content. */
    public void updateSettingsWindowSize() {
        settingsView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        settingsWindow.setWidth(Math.min(settingsView.getMeasuredWidth(), getWidth() - settingsWindowMargin * 2));
        settingsWindow.setHeight(Math.min(settingsView.getMeasuredHeight(), getHeight() - settingsWindowMargin * 2));
    }

    /** Shows the popup with the given adapter, right-aligned above the anchor. */
    public void displaySettingsWindow(RecyclerView.Adapter<?> adapter, View anchor) {
        settingsView.setAdapter(adapter);
        updateSettingsWindowSize();
        settingsWindow.dismiss();
        settingsWindow.showAsDropDown(anchor, getWidth() - settingsWindow.getWidth() - settingsWindowMargin, -settingsWindow.getHeight() - settingsWindowMargin);
    }
}
