/*
 * Acts only on onDestroy, removing its lifecycle's entry from the map in holder.first so the
 * manager stored there is dropped.
 */
package requests;

import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.manager.LifecycleListener;

import java.util.Map;

import app.core.TaskHolder;

/**
 * Drops the request manager kept for a lifecycle once that lifecycle is destroyed.
 */
public final class LifecycleRemover implements LifecycleListener {
    private final TaskHolder holder;
    private final Lifecycle lifecycle;

    public LifecycleRemover(TaskHolder holder, Lifecycle lifecycle) {
        this.holder = holder;
        this.lifecycle = lifecycle;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Casts holder.first to a Map and removes the lifecycle key; if the key is absent the map is
     * left unchanged.
     */
    @Override
    public void onDestroy() {
        ((Map<?, ?>) holder.first).remove(lifecycle);
    }
}
