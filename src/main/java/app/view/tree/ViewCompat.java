package app.view.tree;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorCompat;

import com.ralravik.eclass.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The view helpers of the unhandled-key dispatch below API 28: the animator map of the views and
 * the hand-over of a key event to the unhandled-key listeners of a view before its callback.
 */
public final class ViewCompat {

    /** The animators handed out per view; touching it makes sure the helper is initialised. */
    public static final WeakHashMap<View, ViewPropertyAnimatorCompat> viewPropertyAnimatorMap = new WeakHashMap<>();

    private ViewCompat() {
    }

    /**
     * Offers the event to the unhandled-key listeners of the view (the last added first). A key
     * pressed down and taken by a listener is captured, so its release goes to the same view.
     * From API 28 the platform does this, and this returns false.
     */
    public static boolean dispatchUnhandledKeyEventBeforeCallback(View view, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || view == null) {
            return false;
        }
        ArrayList<?> listeners = (ArrayList<?>) view.getTag(R.id.tag_unhandled_key_listeners);
        if (listeners == null) {
            return false;
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            androidx.core.view.ViewCompat.OnUnhandledKeyEventListenerCompat listener =
                    (androidx.core.view.ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i);
            if (listener.onUnhandledKeyEvent(view, event)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    UnhandledKeyEventManager manager = (UnhandledKeyEventManager) view.getTag(R.id.tag_unhandled_key_event_manager);
                    if (manager == null) {
                        manager = new UnhandledKeyEventManager();
                        view.setTag(R.id.tag_unhandled_key_event_manager, manager);
                    }
                    if (manager.capturedKeys == null) {
                        manager.capturedKeys = new android.util.SparseArray<>();
                    }
                    manager.capturedKeys.put(event.getKeyCode(), new WeakReference<>(view));
                }
                return true;
            }
        }
        return false;
    }
}
