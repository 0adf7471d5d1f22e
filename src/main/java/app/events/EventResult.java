package app.events;

/** The text value a finished task hands on (TaskHolder kind 15 saves it). */
public final class EventResult {
    public final String value;

    public EventResult(String value) {
        this.value = value;
    }
}
