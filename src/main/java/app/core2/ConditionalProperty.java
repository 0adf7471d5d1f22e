package app.core2;

/** A user property set only once its trigger event happens. */
public final class ConditionalProperty {
    public final String appId;
    public final UserProperty userProperty;
    public final String triggerEventName;
    public boolean active;

    public ConditionalProperty(String appId, UserProperty userProperty, String triggerEventName) {
        this.appId = appId;
        this.userProperty = userProperty;
        this.triggerEventName = triggerEventName;
    }
}
