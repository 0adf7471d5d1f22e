/*
 * Worker that does not run tasks itself. It wraps each Runnable in a task, emits the task onto its
 * queue subject and returns it, so callers can cancel work before it reaches the underlying
 * worker.
 */
package schedule;

import disposables.Disposable;

import app.reactive.SerializedSubject;

import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskWorker extends Scheduler.Worker {

    public final AtomicBoolean disposed;

    public final SerializedSubject subject;

    public final Scheduler.Worker worker;


    public TaskWorker(SerializedSubject serializedSubject, Scheduler.Worker worker) {
        subject = serializedSubject;
        this.worker = worker;
        this.disposed = new AtomicBoolean();
    }

    @Override
    public final void dispose() {
        // The compare-and-set lets only the first dispose complete the queue and dispose the
        // underlying worker; later calls do nothing.
        if (this.disposed.compareAndSet(false, true)) {
            this.subject.onComplete();
            this.worker.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed.get();
    }

    @Override
    public final Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
        // The delay travels inside the task and is applied only when the task is scheduled on a
        // worker.
        DelayedTask disposable = new DelayedTask(runnable, delay, unit);
        this.subject.onNext(disposable);
        return disposable;
    }

    @Override
    public final Disposable schedule(Runnable runnable) {
        ImmediateTask disposable2 = new ImmediateTask(runnable);
        this.subject.onNext(disposable2);
        return disposable2;
    }
}
