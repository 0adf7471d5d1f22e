// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** The engine's worker thread: its components may only be touched from there. */
public class TaskScheduler {
    public Thread workerThread;

    public void checkOnWorkerThread() {
        if (workerThread != null && Thread.currentThread() != workerThread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
