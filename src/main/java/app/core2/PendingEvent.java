package app.core2;

/** An event waiting to be stored: its name, parameters, origin and time. */
public final class PendingEvent {
    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timestamp;

    public PendingEvent(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "origin=" + origin + ",name=" + name + ",params=" + params;
    }
}
