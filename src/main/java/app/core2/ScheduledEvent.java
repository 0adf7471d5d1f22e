/*
 * Holds an event's name, value, timestamp, active flag and deadline as final fields, with pending,
 * id and className left mutable for later updates.
 */
package app.core2;

public final class ScheduledEvent {
    public final String name;
    public final String value;
    public final long timestamp;
    public final boolean active;
    public final long deadline;
    public boolean pending;
    /** The screen's id and class, when the event stands for a screen view. */
    public long id;
    public String className;

    public ScheduledEvent(long timestamp, String name, String value) {
        // The three-argument form yields an inactive event with deadline 0; pending always starts
        // false.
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
