// Stand-in for Google Play services Tasks internals (play-services-tasks; these R8-named classes are
// not public in any served release). Only the members the app's merged runnable calls.
package tasks;

import queue.ListenerQueue;

/** A task's outcome: a result, an exception or cancellation, set once. */
public final class TaskImpl {
    public final ListenerQueue listeners = new ListenerQueue();
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;

    public synchronized void setResult(Object value) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        flushListeners();
    }

    public void setException(Exception e) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            exception = e;
        }
        flushListeners();
    }

    public void cancel() {
        synchronized (this) {
            if (complete) return;
            complete = true;
            canceled = true;
        }
        flushListeners();
    }

    /** Tells the listeners when the task is complete; does nothing before. */
    public void flushListeners() {
        synchronized (this) {
            if (!complete) return;
        }
        listeners.flush(this);
    }
}
