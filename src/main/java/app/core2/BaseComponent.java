package app.core2;

/** A part of the measurement engine, with the engine's context. */
public class BaseComponent {
    public final Object context;
    /** The same engine context, under the name the engine's startup reads it by. */
    public final Object owner;

    public BaseComponent(AppContext context) {
        this.context = context;
        this.owner = context;
    }

    public final MeasurementLogger logger() {
        return getLogger();
    }

    /** Throws unless called on the engine's worker thread. */
    public void checkThread() {
        checkCallerThread();
    }

    public final AppContext getAppContext() {
        return (AppContext) this.context;
    }

    public final MeasurementLogger getLogger() {
        MeasurementLogger logger = getAppContext().logger;
        AppContext.ensureInitialized(logger);
        return logger;
    }

    public final TaskScheduler getScheduler() {
        TaskScheduler scheduler = getAppContext().scheduler;
        AppContext.ensureInitialized(scheduler);
        return scheduler;
    }

    /** Throws unless called on the engine's worker thread. */
    public void checkCallerThread() {
        getScheduler().checkCallerThread();
    }
}
