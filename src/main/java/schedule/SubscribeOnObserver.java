/*
 * Completable that, on subscription, schedules its ScheduledTask on the worker held in
 * parent.scheduler and hands the subscribing observer to that task.
 */
package schedule;

import disposables.Disposable;

import app.groupmessage.DisagreeListener;

import helpers.DisposedState;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;

public final class SubscribeOnObserver extends Completable {

    public final DisagreeListener parent;

    public final ScheduledTask task;


    public SubscribeOnObserver(DisagreeListener parent, ScheduledTask task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public final void subscribeActual(CompletableObserver observer) {
        ScheduledTask scheduledTask = this.task;
        // The task reaches the observer before scheduling, so the observer can dispose it at any
        // time.
        observer.onSubscribe(scheduledTask);


        Scheduler.Worker worker = (Scheduler.Worker) this.parent.scheduler;
        Disposable currentDisposable = (Disposable) scheduledTask.get();
        EmptyDisposable disposed = TaskScheduler.DISPOSED;
        // Scheduling happens only from the not-yet-scheduled marker. If dispose swaps in
        // DisposedState between scheduleOn and compareAndSet, the compare-and-set fails and the
        // fresh Disposable is disposed at once.
        if (currentDisposable != DisposedState.INSTANCE) {
            disposed = TaskScheduler.DISPOSED;
            if (currentDisposable == disposed) {
                currentDisposable = scheduledTask.scheduleOn(worker, observer);
                if (!(scheduledTask.compareAndSet(disposed, currentDisposable))) {
                    currentDisposable.dispose();
                }
            }
        }
    }
}
