// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import android.os.Bundle;

import engagement.EngagementTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Tracks the session: engagement time, the current screen and the events logged. */
public class SessionTracker {
    public final AppContext appContext;
    public final EngagementTracker engagementTracker;
    private final Preferences preferences = new Preferences();
    private final ScreenService screenService = new ScreenService();
    private final EventLogger eventLogger = new EventLogger();

    public SessionTracker(AppContext appContext, EngagementTracker engagementTracker) {
        this.appContext = appContext;
        this.engagementTracker = engagementTracker;
    }

    public void checkOnWorkerThread() {
        appContext.scheduler.checkOnWorkerThread();
    }

    public MeasurementLogger getLogger() {
        return appContext.logger;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public ScreenService getScreenService() {
        return screenService;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public static final class Preferences {
        public final AtomicBoolean wentToBackground = new AtomicBoolean();
    }

    public static final class ScreenService {
        public String currentScreen;

        public String getCurrentScreen(boolean includeUnset) {
            return currentScreen;
        }
    }

    /** Keeps the events logged, in order. */
    public static final class EventLogger {
        public final List<Bundle> events = new ArrayList<>();

        public void logEvent(long time, Bundle params, String origin, String name) {
            Bundle event = new Bundle(params);
            event.putLong("_time", time);
            event.putString("_o", origin);
            event.putString("_n", name);
            events.add(event);
        }
    }
}
