package app.core2;

/** The ids the engine knows the app instance by. */
public final class IdentityTracker extends InitializableComponent {
    /** The last id seen. */
    public String lastId;
    /** The app instance id, as the measurement service gave it. */
    public volatile String appInstanceId;

    public IdentityTracker(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }
}
