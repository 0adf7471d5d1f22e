// Stand-in for the Firebase measurement library's session tracker (play-services-measurement,
// internal and minified as app.core2.L0_2 in the app, no served release has it): the called members
// only. context is the measurement context; settings() its stored settings, logger() its logger,
// frontend() the frontend events and user properties go to.
package app.core2;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker {
    public Object context = new MeasurementContext();
    private final Settings settings = new Settings();
    private final Logger logger = new Logger();
    private final Frontend frontend = new Frontend();

    /** Checks that work runs where the measurement worker runs; everything here runs in place. */
    public void checkOnWorkerThread() {}

    /** Checks that the tracker has been set up; it is from construction. */
    public void checkInitialized() {}

    public Settings settings() { return settings; }

    public Logger logger() { return logger; }

    public Frontend frontend() { return frontend; }

    /**
     * The stored session settings: lastActivityTime the time of the session's last activity,
     * startNewSession whether a session must start, campaign the campaign.
     */
    public static class Settings {
        /** Time after which a session with no activity has timed out, as the library's default. */
        public static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
        public final LongValue lastActivityTime = new LongValue();
        public final BooleanValue startNewSession = new BooleanValue();
        public final StringValue campaign = new StringValue();

        /** Whether a session last active at lastActivityTime has timed out by the given time. */
        public boolean isSessionTimedOut(long time) {
            return time - lastActivityTime.value > SESSION_TIMEOUT_MS;
        }
    }

    public static class LongValue {
        long value;
        public void set(long v) { value = v; }
    }

    public static class BooleanValue {
        boolean value;
        public void set(boolean v) { value = v; }
        public boolean get() { return value; }
    }

    public static class StringValue {
        String value;
        public String get() { return value; }
    }

    public static class Logger {
        public final Channel verbose = new Channel();
    }

    public static class Channel {
        public void logValue(Object value, String message) { Log.v("FA", message + ": " + value); }
        public void log(String message) { Log.v("FA", message); }
    }

    /** Keeps the events and user properties logged, in order. */
    public static class Frontend {
        public final List<Object[]> events = new ArrayList<>();
        public final List<Object[]> userProperties = new ArrayList<>();

        public void logEvent(long time, Bundle params, String origin, String name) {
            events.add(new Object[]{time, params, origin, name});
        }

        public void setUserProperty(long time, Object value, String origin, String name) {
            userProperties.add(new Object[]{time, value, origin, name});
        }
    }
}
