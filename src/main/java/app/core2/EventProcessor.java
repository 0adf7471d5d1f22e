package app.core2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Takes the events and properties an app sends to the measurement service, and keeps them. */
public final class EventProcessor {
    public final AppContext appContext;
    private final EventStore store;
    private boolean started;
    /** Events stored, with the app each came from. */
    public final List<Object[]> events = new ArrayList<>();
    /** User properties by app id and name. */
    public final Map<String, Object> userProperties = new HashMap<>();
    /** Conditional properties by app id and name. */
    public final Map<String, ConditionalProperty> conditionalProperties = new HashMap<>();

    /** Work queued until the processor is ready (MeasurementTask kind 14 adds to it). */
    public List<Runnable> pendingTasks;
    /** The app info each stored app id was last sent with. */
    public final Map<String, ReaderFragment> apps = new HashMap<>();
    /** Default event parameters by app id, as DefaultEventParams hands them on. */
    public final Map<String, Object> defaultParams = new HashMap<>();

    public EventProcessor(AppContext appContext) {
        this.appContext = appContext;
        this.store = new EventStore(appContext);
    }

    /** Initializes the store the first time. */
    public synchronized void ensureStarted() {
        if (!started) {
            store.initialize();
            started = true;
        }
    }

    public EventStore getStore() {
        return store;
    }

    public MeasurementLogger getLogger() {
        return appContext.logger;
    }

    /** Whether the installed version is the stored one; null when the package is not found. */
    public Boolean checkAppVersion(AppInfo info) {
        try {
            PackageInfo packageInfo = appContext.context.getPackageManager().getPackageInfo(info.getAppId(), 0);
            return String.valueOf(info.getAppVersion()).equals(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public ConsentSettings getConsent(String appId) {
        return appContext.config.getConsent();
    }

    public synchronized void storeEvent(PendingEvent event, ReaderFragment app) {
        events.add(new Object[] {event, app});
    }

    /** Stores the event when measurement is on for the app. */
    public void processEvent(PendingEvent event, ReaderFragment app) {
        if (app.measurementEnabled) {
            storeEvent(event, app);
        }
    }

    public synchronized void putUserProperty(UserProperty property, ReaderFragment app) {
        userProperties.put(app.appId + "|" + property.name, property.getValue());
    }

    public synchronized void removeUserProperty(UserProperty property, ReaderFragment app) {
        userProperties.remove(app.appId + "|" + property.name);
    }

    public synchronized void putConditionalProperty(ConditionalProperty property, ReaderFragment app) {
        conditionalProperties.put(app.appId + "|" + property.userProperty.name, property);
    }

    public synchronized void removeConditionalProperty(ConditionalProperty property, ReaderFragment app) {
        conditionalProperties.remove(app.appId + "|" + property.userProperty.name);
    }
    /** Throws unless called on the engine's worker thread. */
    public void verifyThread() {
        appContext.scheduler.checkCallerThread();
    }

    public void verifyReady() {
        ensureStarted();
    }

    /** Runs the queued work, in order, and empties the queue. */
    public void processQueue() {
        verifyThread();
        List<Runnable> tasks = pendingTasks;
        if (tasks == null) {
            return;
        }
        pendingTasks = null;
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public synchronized ReaderFragment findInfo(String appId) {
        return apps.get(appId);
    }

    public synchronized void clearValue(DefaultEventParams eventParams, ReaderFragment app) {
        defaultParams.remove(app.appId);
    }

    public synchronized void storeValue(DefaultEventParams eventParams, ReaderFragment app) {
        defaultParams.put(app.appId, eventParams.data.read());
    }
}
