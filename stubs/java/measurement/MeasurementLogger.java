// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import android.util.Log;

/** The engine's log, one channel per level. */
public class MeasurementLogger {
    public final Channel error = new Channel(Log.ERROR);
    public final Channel debug = new Channel(Log.DEBUG);

    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message, Object... args) {
            StringBuilder text = new StringBuilder(message);
            for (Object arg : args) {
                text.append(", ").append(arg);
            }
            Log.println(priority, "FA", text.toString());
        }
    }
}
