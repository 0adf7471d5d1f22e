// Stand-in for the measurement engine's R8-merged runnable (play-services-measurement-impl, not
// served) that MeasurementTask kind 8 sets as the engine's callback: it runs the pending work of
// its target when that is a Runnable.
package app.groupmessage;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (target instanceof Runnable) {
            ((Runnable) target).run();
        }
    }
}
