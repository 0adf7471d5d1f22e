/*
 * Forwards start, stop and destroy lifecycle events to each registered Glide target, holding
 * targets weakly so that targets no longer referenced elsewhere drop out of the group.
 */
package app.dispatch4;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ListenerGroup implements LifecycleListener {

    public final Set<Target<?>> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public final void onStart() {
        // Iterates over a snapshot copy, so a target can add itself to or remove itself from the
        // set during its callback.
        for (Target<?> target : Util.getSnapshot(this.listeners)) target.onStart();
    }

    @Override
    public final void onStop() {
        for (Target<?> target : Util.getSnapshot(this.listeners)) target.onStop();
    }

    @Override
    public final void onDestroy() {
        for (Target<?> target : Util.getSnapshot(this.listeners)) target.onDestroy();
    }
}
