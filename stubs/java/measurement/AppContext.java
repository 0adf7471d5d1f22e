// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** The engine's components. */
public class AppContext {
    public final MeasurementConfig config = new MeasurementConfig();
    public TaskScheduler scheduler;
    public final MeasurementLogger logger = new MeasurementLogger();
    public final PersistedValues persistedValues = new PersistedValues();
    public final Object clock = new Object();

    /** Throws when a component was not created. */
    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkNotNull(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
