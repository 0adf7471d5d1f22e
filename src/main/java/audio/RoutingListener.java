package audio;

import android.media.AudioRouting;

import app.media.TaskHelper;

/** Hands routing changes of the helper's audio track (its first) to its RoutingHandler (second). */
public final class RoutingListener implements AudioRouting.OnRoutingChangedListener {
    public final TaskHelper owner;

    public RoutingListener(TaskHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onRoutingChanged(AudioRouting router) {
        RoutingHandler handler = (RoutingHandler) owner.second;
        if (handler != null && router.getRoutedDevice() != null) {
            handler.onRoutingChanged(router.getRoutedDevice());
        }
    }
}
