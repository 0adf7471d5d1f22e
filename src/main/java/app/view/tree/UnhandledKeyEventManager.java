package app.view.tree;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Per-view state of the unhandled-key dispatch below API 28, kept in the view's
 * tag_unhandled_key_event_manager tag: the key codes captured by a view and the last event seen.
 */
public final class UnhandledKeyEventManager {

    /** The views that have unhandled-key listeners. */
    public static final ArrayList<WeakReference<View>> allViewsWithListeners = new ArrayList<>();

    public WeakHashMap<View, Boolean> viewsWithListeners;
    public SparseArray<WeakReference<View>> capturedKeys;
    public WeakReference<KeyEvent> lastDispatchedPreViewKeyEvent;
}
