/*
 * Carries a finished fetch's status, error, body and headers from the worker to the callback held
 * in the task's data, delivered when the runnable is run.
 */
package events;

import java.util.List;
import java.util.Map;

import app.core2.ResponseCallback;
import app.task.TaskRunnable;

/** Hands the outcome of a fetch (TaskRunnable type 17) to its callback, on the engine's thread. */
public final class ResponseEvent implements Runnable {
    public final TaskRunnable task;
    public final int status;
    public final Throwable error;
    public final byte[] body;
    public final Map<String, List<String>> headers;

    public ResponseEvent(TaskRunnable task, int status, Throwable error, byte[] body, Map<String, List<String>> headers) {
        this.task = task;
        this.status = status;
        this.error = error;
        this.body = body;
        this.headers = headers;
    }

    /**
     * task.data must hold a ResponseCallback, otherwise run throws ClassCastException.
     */
    @Override
    public void run() {
        ((ResponseCallback) task.data).onResponse(status, error, body, headers);
    }
}
