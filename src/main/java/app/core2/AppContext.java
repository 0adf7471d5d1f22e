package app.core2;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.datatransport.runtime.time.Clock;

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

    /** The components of the startup task (MeasurementTask kind 8) and its state. */
    public ComponentHolder holder;
    public PlayerState identity;
    public EventLogger events;
    public MeasurementServiceClient client;
    public final EnginePrefs store;
    public final MeasurementFrontend frontend;
    public final SessionManager sessions;
    public Runnable callback;
    /** Components made and components ready, checked when startup ends. */
    public int componentCount;
    public final AtomicInteger readyCount = new AtomicInteger();
    public boolean started;
    /** An app id given by the init parameters, and who started the engine ("am" the app). */
    public String customAppId;
    public String origin = "am";
    public final Clock clock = System::currentTimeMillis;
    public final long startTime;
    /** Why collection is off: 0 on, 3 turned off by the app, 8 denied storage consent ... */
    public int collectionState;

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
        this.flags.owner = this;
        this.startTime = System.currentTimeMillis();
        this.store = new EnginePrefs(this);
        this.frontend = new MeasurementFrontend(this);
        this.sessions = new SessionManager(this);
        this.frontend.initialize();
        this.sessions.initialize();
        this.componentCount = 4;
    }

    /** Whether measurement collection is on. */
    public boolean isActive() {
        return config.collectionEnabled.get() && flags.isEnabled(null, FlagRegistry.collectionFlag);
    }

    public PlayerState getIdentity() {
        ensureInitialized(identity);
        return identity;
    }

    public EngineUtils getUtils() {
        return utils;
    }

    public EventStore getStorage() {
        return storage;
    }

    private final EventStore storage = new EventStore(this);

    public MeasurementServiceClient getClient() {
        ensureInitialized(client);
        return client;
    }

    /** Whether the engine may measure: collection on and the service usable. */
    public boolean isEnabled() {
        return started && isCollectionEnabled();
    }

    public boolean isCollectionEnabled() {
        return getCollectionState() == 0;
    }

    public int getCollectionState() {
        return collectionState;
    }

    /** Throws unless component exists and its own ready check passes. */
    public static void ensureReady(Object component) {
        ensureInitialized(component);
    }

    public static void ensureLoaded(Object component) {
        ensureInitialized(component);
    }

    public static void ensureStarted(Object component) {
        ensureInitialized(component);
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
