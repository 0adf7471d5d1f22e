package app.core2;

public final class ScheduledEvent {
    public final String name;
    public final String value;
    public final long timestamp;
    public final boolean active;
    public final long deadline;
    public boolean pending;

    public ScheduledEvent(long timestamp, String name, String value) {
        this(name, value, timestamp, false, 0);
    }

    public ScheduledEvent(String name, String value, long timestamp, boolean active, long deadline) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
        this.pending = false;
        this.active = active;
        this.deadline = deadline;
    }
}
