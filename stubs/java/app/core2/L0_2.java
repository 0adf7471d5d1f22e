// Stand-in for the Firebase measurement library's session tracker (play-services-measurement,
// internal and minified, no served release has it): the called members only. a is the measurement
// context; o0() its stored settings, j() its logger, p0() the frontend events and user properties go to.
package app.core2;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class L0_2 {
    public Object a = new Z_2();
    private final Settings settings = new Settings();
    private final Logger logger = new Logger();
    private final Frontend frontend = new Frontend();

    /** Checks that work runs where the measurement worker runs; everything here runs in place. */
    public void l0() {}

    /** Checks that the tracker has been set up; it is from construction. */
    public void v0() {}

    public Settings o0() { return settings; }

    public Logger j() { return logger; }

    public Frontend p0() { return frontend; }

    /** The stored session settings: u the session start time, r whether a session must start, z the campaign. */
    public static class Settings {
        /** Time after which a session with no activity has timed out, as the library's default. */
        public static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
        public final LongValue u = new LongValue();
        public final BooleanValue r = new BooleanValue();
        public final StringValue z = new StringValue();

        /** Whether a session started at u has timed out by the given time. */
        public boolean s0(long time) {
            return time - u.value > SESSION_TIMEOUT_MS;
        }
    }

    public static class LongValue {
        long value;
        public void h(long v) { value = v; }
    }

    public static class BooleanValue {
        boolean value;
        public void a(boolean v) { value = v; }
        public boolean b() { return value; }
    }

    public static class StringValue {
        String value;
        public String x() { return value; }
    }

    public static class Logger {
        public final Channel n = new Channel();
    }

    public static class Channel {
        public void e(Object value, String message) { Log.v("FA", message + ": " + value); }
        public void f(String message) { Log.v("FA", message); }
    }

    /** Keeps the events and user properties logged, in order. */
    public static class Frontend {
        public final List<Object[]> events = new ArrayList<>();
        public final List<Object[]> userProperties = new ArrayList<>();

        public void v0(long time, Bundle params, String origin, String name) {
            events.add(new Object[]{time, params, origin, name});
        }

        public void w0(long time, Object value, String origin, String name) {
            userProperties.add(new Object[]{time, value, origin, name});
        }
    }
}
