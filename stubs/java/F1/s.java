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

public class s extends FrameLayout {
    /** The settings adapter; its f holds the sub-texts of the settings rows. */
    public static class SettingsAdapter {
        public Object f = new String[2];
    }

    /** Whether the controls are fully shown (not minimal). */
    public boolean z0 = true;
    /** The player controlled; null when none is attached. */
    public Player x0;
    public SettingsAdapter f = new SettingsAdapter();
    /** The settings popup. */
    public PopupWindow k;
    /** Margin of the settings popup from the view's edges. */
    public int l;
    /** The settings button the popup is anchored to. */
    public View z;
    /** The playback speed and audio track adapters. */
    public RecyclerView.Adapter<?> g;
    public RecyclerView.Adapter<?> i;
    private final RecyclerView settingsView;

    public s(Context context) {
        super(context);
        settingsView = new RecyclerView(context);
        k = new PopupWindow(settingsView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    }

    /** Shows all controls, or only the minimal ones. */
    public void k(boolean fullyShown) {
        z0 = fullyShown;
        requestLayout();
    }

    /** Fits the settings popup to its content. */
    public void q() {
        settingsView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        k.setWidth(Math.min(settingsView.getMeasuredWidth(), getWidth() - l * 2));
        k.setHeight(Math.min(settingsView.getMeasuredHeight(), getHeight() - l * 2));
    }

    /** Shows the popup with the given adapter, right-aligned above the anchor. */
    public void d(RecyclerView.Adapter<?> adapter, View anchor) {
        settingsView.setAdapter(adapter);
        q();
        k.dismiss();
        k.showAsDropDown(anchor, getWidth() - k.getWidth() - l, -k.getHeight() - l);
    }
}
