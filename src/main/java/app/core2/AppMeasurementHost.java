package app.core2;

/** The app's side of the measurement service connection. */
public final class AppMeasurementHost extends BaseComponent {
    public final Object appContext;
    /** The bound service, null when not connected. */
    public IPaymentService userService;
    /** When the service was last used. */
    public long lastServiceUse;

    public AppMeasurementHost(AppContext context) {
        super(context);
        this.appContext = context;
    }

    public PersistedConfig getSettings() {
        return getAppContext().config;
    }

    public IdentityTracker getIdentityStore() {
        return getAppContext().identityTracker;
    }

    public MeasurementUtils getResultHandler() {
        return getAppContext().utils;
    }

    /** Notes that the service was just used, which keeps the connection open longer. */
    public void refreshAppInstanceId() {
        lastServiceUse = System.currentTimeMillis();
    }
}
