// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import holders.ComponentHolder;

/** The app went to the background: the session tracker that logs it and when it happened. */
public final class BackgroundEvent {
    public final ComponentHolder holder;
    public final long timestamp;
    public final long eventTime;

    public BackgroundEvent(ComponentHolder holder, long timestamp, long eventTime) {
        this.holder = holder;
        this.timestamp = timestamp;
        this.eventTime = eventTime;
    }
}
