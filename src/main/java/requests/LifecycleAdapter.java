/*
 * Bridges androidx lifecycle events to Glide's LifecycleListener callbacks. The constructor
 * registers the adapter as an observer, and each ON_START, ON_STOP or ON_DESTROY is passed to
 * every listener in the set. After ON_DESTROY it unregisters, so no later event is relayed.
 */
package requests;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands an androidx Lifecycle's start, stop and destroy on to Glide's lifecycle listeners. A listener
 * added late is told the current state at once.
 */
public final class LifecycleAdapter implements com.bumptech.glide.manager.Lifecycle, LifecycleEventObserver {
    private final Set<LifecycleListener> listeners = new HashSet<>();
    private final Lifecycle lifecycle;

    public LifecycleAdapter(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            // Iterates a snapshot, so a listener may add or remove listeners inside its callback
            // without breaking the loop.
            for (LifecycleListener listener : Util.getSnapshot(listeners)) {
                listener.onStart();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            for (LifecycleListener listener : Util.getSnapshot(listeners)) {
                listener.onStop();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            for (LifecycleListener listener : Util.getSnapshot(listeners)) {
                listener.onDestroy();
            }
            // Stops observing once destroyed; the listeners stay in the set.
            source.getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void addListener(@NonNull LifecycleListener listener) {
        listeners.add(listener);
        // A listener added after destruction gets onDestroy at once; from STARTED upward it gets
        // onStart, otherwise (INITIALIZED or CREATED) onStop.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            listener.onDestroy();
        } else if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    @Override
    public void removeListener(@NonNull LifecycleListener listener) {
        listeners.remove(listener);
    }
}
