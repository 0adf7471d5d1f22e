// Stand-in for Glide's ActiveResources (package-private in com.bumptech.glide.load.engine; its
// reference-queue loop is merged into app.background.TaskDispatcher case 14): the queue of collected
// resource references, each cleaned up as it arrives, and the release of a holder's extras.
package util;

import refs.TrackedReference;

import java.lang.ref.ReferenceQueue;
import java.util.HashSet;

public class ActiveResources {
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    /** The references still active. */
    public final HashSet<TrackedReference> active = new HashSet<>();
    /** The extras this one holds on to, released with it. */
    public ActiveResources extras;
    private boolean closed;

    public void cleanUp(TrackedReference reference) {
        synchronized (active) {
            active.remove(reference);
        }
    }

    public void close() {
        closed = true;
        synchronized (active) {
            active.clear();
        }
    }

    /** Releases the extras (null is ignored). */
    public static void release(ActiveResources extras) {
        if (extras != null && !extras.closed) {
            extras.close();
        }
    }
}
