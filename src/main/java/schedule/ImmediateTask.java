/*
 * Task that, given a worker, schedules its Runnable with no delay, wrapped with the observer as
 * DelayedTask does, and returns the worker's Disposable.
 */
package schedule;

import disposables.Disposable;

import app.measurement.MeasurementTask;

import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;

public final class ImmediateTask extends ScheduledTask {

    public final Runnable action;

    public ImmediateTask(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final Disposable scheduleOn(Scheduler.Worker worker, CompletableObserver observer) {
        return worker.schedule(new MeasurementTask(6, this.action, observer, false));
    }
}
