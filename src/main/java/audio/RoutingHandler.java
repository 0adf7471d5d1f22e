package audio;

import android.media.AudioDeviceInfo;

/** Told when an audio track is routed to another device. */
public interface RoutingHandler {
    void onRoutingChanged(AudioDeviceInfo device);
}
