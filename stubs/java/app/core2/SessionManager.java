// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** Keeps the session timer, started once the engine is up. */
public class SessionManager extends InitializableComponent {
    /** Notes when the session began. */
    public static final class Timer {
        public long startedAt;

        public void start() {
            startedAt = android.os.SystemClock.elapsedRealtime();
        }
    }

    public final Timer timer = new Timer();

    public SessionManager(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }
}
