// Stand-in for play-services-tasks' completion listeners (zzd...zzn): each waits on a task and,
// once it completes, runs its listener or continuation on its executor. Kind 1 to 3 hand on the
// success, failure or cancellation; kind 15 runs a continuation into target (MeasurementTask kind
// 15); kind 16 runs a success continuation whose task then completes target (MeasurementTask kind
// 16). As a listener itself it completes target the same way.
package app.tasks;

import app.measurement.MeasurementTask;
import app.work.TaskListener;

import java.util.concurrent.Executor;

public final class CompletionListener implements TaskListener, SuccessListener, FailureListener, CancelListener {
    public final Executor executor;
    public final Object continuation;
    public final Task target;
    public final int kind;

    public CompletionListener(Executor executor, SuccessListener listener) {
        this(executor, listener, null, 1);
    }

    public CompletionListener(Executor executor, FailureListener listener) {
        this(executor, listener, null, 2);
    }

    public CompletionListener(Executor executor, CancelListener listener) {
        this(executor, listener, null, 3);
    }

    public CompletionListener(Executor executor, Object continuation, Task target, int kind) {
        this.executor = executor;
        this.continuation = continuation;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void handle(final com.google.android.gms.tasks.Task task) {
        switch (kind) {
            case 1:
                if (task.isSuccessful()) {
                    executor.execute(() -> ((SuccessListener) continuation).onSuccess(task.getResult()));
                }
                return;
            case 2:
                if (!task.isSuccessful() && !task.isCanceled()) {
                    executor.execute(() -> ((FailureListener) continuation).onFailure(task.getException()));
                }
                return;
            case 3:
                if (task.isCanceled()) {
                    executor.execute(() -> ((CancelListener) continuation).onCanceled());
                }
                return;
            default:
                executor.execute(new MeasurementTask(kind, task, this));
        }
    }

    @Override
    public void onSuccess(Object result) {
        target.setResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        target.setException(e);
    }

    @Override
    public void onCanceled() {
        target.cancel();
    }
}
