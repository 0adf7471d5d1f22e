// Stand-in for Google Play services Tasks internals (play-services-tasks; these R8-named classes are
// not public in any served release). Only the members the app's merged runnable calls.
package tasks;

import dispatch.TaskExecutor;

/**
 * Either runs a continuation (continuationHolder) and completes resultTask with the task it
 * returns, or passes one outcome of a task on to a success, failure or cancel listener.
 */
public final class ContinuationListener implements SuccessListener, FailureListener, CancelListener {
    public final TaskExecutor executor;
    public final Object continuationHolder;
    public final Object resultTask;
    private final Object delegate;

    public ContinuationListener(TaskExecutor executor, TaskHolder continuation, TaskImpl resultTask) {
        this.executor = executor;
        this.continuationHolder = continuation;
        this.resultTask = resultTask;
        this.delegate = null;
    }

    public ContinuationListener(TaskExecutor executor, SuccessListener listener) {
        this(executor, (Object) listener);
    }

    public ContinuationListener(TaskExecutor executor, FailureListener listener) {
        this(executor, (Object) listener);
    }

    public ContinuationListener(TaskExecutor executor, CancelListener listener) {
        this(executor, (Object) listener);
    }

    private ContinuationListener(TaskExecutor executor, Object delegate) {
        this.executor = executor;
        this.continuationHolder = null;
        this.resultTask = null;
        this.delegate = delegate;
    }

    /** Hands the completed task's outcome to the listener that fits it, on the executor. */
    public void deliver(TaskImpl task) {
        if (task.canceled) {
            if (delegate instanceof CancelListener || delegate == null) executor.execute(this::onCanceled);
        } else if (task.exception != null) {
            if (delegate instanceof FailureListener || delegate == null) executor.execute(() -> onFailure(task.exception));
        } else if (delegate instanceof SuccessListener || delegate == null) {
            executor.execute(() -> onSuccess(task.result));
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (delegate instanceof SuccessListener) ((SuccessListener) delegate).onSuccess(result);
        else ((TaskImpl) resultTask).setResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        if (delegate instanceof FailureListener) ((FailureListener) delegate).onFailure(e);
        else ((TaskImpl) resultTask).setException(e);
    }

    @Override
    public void onCanceled() {
        if (delegate instanceof CancelListener) ((CancelListener) delegate).onCanceled();
        else ((TaskImpl) resultTask).cancel();
    }
}
