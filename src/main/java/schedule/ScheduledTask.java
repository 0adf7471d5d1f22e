/*
 * Holds a task's lifecycle in an atomic reference. It starts at TaskScheduler.DISPOSED until
 * scheduled, then holds the worker's Disposable, and finally DisposedState.INSTANCE once disposed.
 * Subclasses only supply scheduleOn.
 */
package schedule;

import disposables.Disposable;

import helpers.DisposedState;

import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ScheduledTask extends AtomicReference implements Disposable {

    public ScheduledTask() {
        super(TaskScheduler.DISPOSED);
    }

    public abstract Disposable scheduleOn(Scheduler.Worker worker, CompletableObserver observer);

    /**
     * Compare-and-set makes a dispose that races with scheduling take effect exactly once, and a
     * repeat call returns early. A real scheduled Disposable is then disposed, but the unscheduled
     * marker is not.
     */
    @Override
    public final void dispose() {
        Object old;
        EmptyDisposable emptyDisposable = TaskScheduler.DISPOSED;
        DisposedState current = DisposedState.INSTANCE;
        // Swap in the disposed marker, then dispose whatever had been scheduled.
        do {
            old = get();
            EmptyDisposable disposed = TaskScheduler.DISPOSED;
            if (old == current) {
                return;
            }
        } while (!compareAndSet(old, current));
        if (old != TaskScheduler.DISPOSED) {
            ((Disposable) old).dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return ((Disposable) get()).isDisposed();
    }
}
