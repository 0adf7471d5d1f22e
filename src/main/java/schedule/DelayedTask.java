/*
 * Task that, once handed a worker, runs its Runnable after the stored delay; the worker's returned
 * Disposable becomes the handle for the pending run.
 */
package schedule;

import disposables.Disposable;

import app.measurement.MeasurementTask;

import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;

public final class DelayedTask extends ScheduledTask {

    public final Runnable action;

    public final long delay;

    public final TimeUnit unit;


    public DelayedTask(Runnable runnable, long l, TimeUnit timeUnit) {
        this.action = runnable;
        this.delay = l;
        this.unit = timeUnit;
    }

    /**
     * The runnable is wrapped with the observer before scheduling; delay and unit pass to the
     * worker unchanged.
     */
    @Override
    public final Disposable scheduleOn(Scheduler.Worker worker, CompletableObserver observer) {
        return (worker.schedule(new MeasurementTask(6, this.action, observer, false), this.delay, this.unit));
    }
}
