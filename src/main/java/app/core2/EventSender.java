/*
 * Queues the events the engine logs for itself as PendingEvent entries stamped with wall-clock
 * time, noting each one on the debug channel.
 */
package app.core2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Takes the events the engine logs itself; they wait here until they are uploaded. */
public final class EventSender extends InitializableComponent {
    public final List<PendingEvent> events = new ArrayList<>();

    public EventSender(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }

    public synchronized void logEvent(String origin, String name, Bundle params) {
        // Copies params, so keys the caller adds or removes later don't reach the queued event; a
        // null gives an empty Bundle.
        events.add(new PendingEvent(name, new EventParams(params == null ? new Bundle() : new Bundle(params)), origin,
                System.currentTimeMillis()));
        getAppContext().logger.debug.logValue(name, "Logging event");
    }
}
