package app.core2;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/** The measurement engine: its Android context, configuration and components. */
public class AppContext {
    public final Context context;
    public final FlagRegistry flags = new FlagRegistry();
    /** Components made, and components initialized. */
    public int initCount;
    public final AtomicInteger initCounter = new AtomicInteger();

    public final MeasurementLogger logger;
    public final TaskScheduler scheduler;
    public final MeasurementUtils utils;
    public final PersistedConfig config;
    public final EventNameFormatter formatter;
    public final EventSender eventSender;
    public final IdentityTracker identityTracker;

    public AppContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FlagEnvironment.context = this.context;
        this.logger = new MeasurementLogger(this);
        this.logger.initialize();
        this.scheduler = new TaskScheduler(this);
        this.scheduler.initialize();
        this.utils = new MeasurementUtils(this);
        this.config = new PersistedConfig(this.context);
        this.formatter = new EventNameFormatter();
        this.eventSender = new EventSender(this);
        this.eventSender.initialize();
        this.identityTracker = new IdentityTracker(this);
        this.identityTracker.initialize();
    }

    /** Whether measurement collection is on. */
    public boolean isActive() {
        return config.collectionEnabled.get() && flags.isEnabled(null, FlagRegistry.collectionFlag);
    }

    /** Throws unless component exists and has been initialized. */
    public static void ensureInitialized(Object component) {
        ensureCreated(component);
        if (component instanceof InitializableComponent && !((InitializableComponent) component).initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    /** Throws unless component exists. */
    public static void ensureCreated(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /** Throws unless component exists and is ready (initialized when it needs to be). */
    public static void ensureRegistered(Object component) {
        ensureInitialized(component);
    }
}
