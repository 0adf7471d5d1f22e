// Stand-in for play-services-tasks' task implementation (zzw, package-private there): completes
// once with a result, an exception or a cancellation, and then hands itself to each listener
// queued on it, in order.
package app.tasks;

import android.app.Activity;

import app.dispatch4.PayloadDispatcher;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Overrides only the abstract members of the library's Task, so inherited methods such as
 * addOnCompleteListener and continueWith keep the base bodies, which throw
 * UnsupportedOperationException, whereas the library's task implements them.
 */
public class Task extends com.google.android.gms.tasks.Task<Object> {
    public final Object lock = new Object();
    public final PayloadDispatcher listeners = new PayloadDispatcher(8);
    public boolean complete;
    public volatile boolean canceled;
    private Object result;
    private Exception exception;

    public final void setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
        }
        listeners.drainQueue(this);
    }

    /**
     * A null exception is accepted here and leaves the task counted as successful, whereas the
     * library rejects a null exception.
     */
    public final void setException(Exception e) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = e;
        }
        listeners.drainQueue(this);
    }

    /** Cancels the task unless it has completed already; tells whether it did. */
    public final boolean cancel() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        listeners.drainQueue(this);
        return true;
    }

    /** Hands the task to the queued listeners once it is complete. */
    public final void flush() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.drainQueue(this);
    }

    /** A new task with what continuation makes of this one, run on executor. */
    public final Task addListener(Executor executor, final Continuation continuation) {
        Task next = new Task();
        listeners.enqueue(new CompletionListener(executor, (TaskContinuation) task -> continuation.then(task), next, 15));
        flush();
        return next;
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> Object getResult(Class<X> type) throws X {
        synchronized (lock) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
        }
        return getResult();
    }

    @Override
    public com.google.android.gms.tasks.Task<Object> addOnSuccessListener(OnSuccessListener<? super Object> listener) {
        return addOnSuccessListener(TaskExecutors.mainExecutor, listener);
    }

    @Override
    public com.google.android.gms.tasks.Task<Object> addOnSuccessListener(Activity activity, OnSuccessListener<? super Object> listener) {
        // The activity is ignored, so the listener is not removed when that activity stops, unlike
        // play-services-tasks.
        return addOnSuccessListener(TaskExecutors.mainExecutor, listener);
    }

    @Override
    public com.google.android.gms.tasks.Task<Object> addOnSuccessListener(Executor executor, OnSuccessListener<? super Object> listener) {
        listeners.enqueue(new CompletionListener(executor, (SuccessListener) listener::onSuccess));
        flush();
        return this;
    }

    @Override
    public com.google.android.gms.tasks.Task<Object> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.mainExecutor, listener);
    }

    @Override
    public com.google.android.gms.tasks.Task<Object> addOnFailureListener(Activity activity, OnFailureListener listener) {
        // The activity is ignored here too, so the listener outlives the activity's stop.
        return addOnFailureListener(TaskExecutors.mainExecutor, listener);
    }

    @Override
    public com.google.android.gms.tasks.Task<Object> addOnFailureListener(Executor executor, OnFailureListener listener) {
        listeners.enqueue(new CompletionListener(executor, (FailureListener) listener::onFailure));
        flush();
        return this;
    }
}
