/*
 * Scheduler that wraps another scheduler and routes work through subjects. Each worker it creates
 * queues its tasks in a private serialized unicast subject. That queue, mapped with the underlying
 * worker, is then pushed onto a scheduler-wide subject. The constructor runs the same
 * schedule-once step as SubscribeOnObserver and keeps the resulting observer, which dispose and
 * isDisposed act on.
 */
package schedule;

import disposables.Disposable;

import disposables.EmptyObserver;

import exceptions.ExceptionHelper;

import flowables.MappedFlowable;

import app.groupmessage.DisagreeListener;

import helpers.DisposableHelper;

import helpers.DisposedState;

import operators.Function;

import app.reactive.SerializedSubject;

import reactive.UnicastSubject;

import utils.CloseableUtils;

import io.reactivex.Scheduler;

public final class TaskScheduler extends Scheduler implements Disposable {

    /**
     * Shared marker for a task not yet scheduled; ScheduledTask starts with it and compares
     * against it by identity.
     */
    public static final EmptyDisposable DISPOSED = new EmptyDisposable();


    public final Scheduler scheduler;

    public final SerializedSubject subject;

    public final EmptyObserver disposables;


    public TaskScheduler(Function function, Scheduler s2) {
        this.scheduler = s2;
        UnicastSubject unicastSubject = new UnicastSubject(io.reactivex.e_2.a);

        this.subject = new SerializedSubject(unicastSubject);
        try {
            DisagreeListener attachKeywordsObserver = (DisagreeListener) function;
            // getClass on the cast function acts as a null check: a null function throws
            // NullPointerException here.
            attachKeywordsObserver.getClass();
            ScheduledTask action = (ScheduledTask) (Object) this.subject;
            EmptyObserver observer = new EmptyObserver(3);
            try {
                observer.onSubscribe(action);
                Scheduler.Worker worker = (Scheduler.Worker) attachKeywordsObserver.scheduler;
                Disposable disposable = (Disposable) action.get();
                // Same schedule-once step as SubscribeOnObserver: schedule only from the marker,
                // and dispose the new Disposable if the compare-and-set loses to a concurrent
                // dispose.
                if (disposable != DisposedState.INSTANCE) {
                    EmptyDisposable emptyDisposable2 = TaskScheduler.DISPOSED;
                    if (disposable == emptyDisposable2) {
                        disposable = action.scheduleOn(worker, observer);
                        if (!action.compareAndSet(emptyDisposable2, disposable)) {
                            disposable.dispose();
                        }
                    }

                }


            } catch (NullPointerException nullPointerException) {
                throw nullPointerException;
            } catch (Throwable throwable) {
                // Other failures are checked for fatal errors and reported. They are then rethrown
                // as a NullPointerException with the original as its cause, as its message says
                // only that type can be passed out here.
                CloseableUtils.throwIfFatal(throwable);
                CloseableUtils.reportError(throwable);
                NullPointerException nullPointerException2 = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                nullPointerException2.initCause(throwable);
                throw nullPointerException2;
            }
            this.disposables = observer;


        } catch (Throwable throwable) {
            throw ExceptionHelper.wrap(throwable);
        }
    }

    @Override
    public final Scheduler.Worker createWorker() {
        // Each worker gets its own underlying worker and queue, so tasks from different workers
        // never share a queue. Emitting the mapped queue onto subject connects it to the
        // scheduler-wide stream.
        Scheduler.Worker worker = this.scheduler.createWorker();
        UnicastSubject source = new UnicastSubject(io.reactivex.e_2.a);


        SerializedSubject busyYetQueue = new SerializedSubject(source);
        DisagreeListener busyWorkerFunction = new DisagreeListener(worker, 13);

        MappedFlowable mapped = new MappedFlowable(busyYetQueue, busyWorkerFunction);
        TaskWorker schedWorker = new TaskWorker(busyYetQueue, worker);
        this.subject.onNext(mapped);
        return schedWorker;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this.disposables);
    }

    @Override
    public final boolean isDisposed() {
        return this.disposables.isDisposed();
    }
}
