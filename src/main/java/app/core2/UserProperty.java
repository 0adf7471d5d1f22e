package app.core2;

/** A user property: its name, value (null to remove it), origin and time. */
public final class UserProperty {
    public final String name;
    public final Object value;
    public final String origin;
    public final long timestamp;

    public UserProperty(String name, Object value, String origin, long timestamp) {
        this.name = name;
        this.value = value;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    public Object getValue() {
        return value;
    }
}
