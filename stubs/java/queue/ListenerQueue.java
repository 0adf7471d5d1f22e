// Stand-in for Google Play services Tasks internals (play-services-tasks; these R8-named classes are
// not public in any served release). Only the members the app's merged runnable calls.
package queue;

import java.util.ArrayDeque;

import tasks.ContinuationListener;
import tasks.TaskImpl;

/** The listeners of a task, told once when it completes. */
public final class ListenerQueue {
    private final ArrayDeque<ContinuationListener> listeners = new ArrayDeque<>();

    public synchronized void add(ContinuationListener listener) {
        listeners.add(listener);
    }

    /** Tells and removes every listener; call only once the task is complete. */
    public void flush(TaskImpl task) {
        while (true) {
            ContinuationListener listener;
            synchronized (this) {
                listener = listeners.poll();
            }
            if (listener == null) {
                return;
            }
            listener.deliver(task);
        }
    }
}
