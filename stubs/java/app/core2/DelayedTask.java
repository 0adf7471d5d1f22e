// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** Work the engine runs once when its time comes; scheduledAt is 0 when nothing is pending. */
public class DelayedTask {
    public volatile long scheduledAt;
    private final Runnable work;

    public DelayedTask(Runnable work) {
        this.work = work;
    }

    public void execute() {
        work.run();
    }
}
