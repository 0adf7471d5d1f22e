/*
 * A Callable that starts a chain of asynchronous steps and returns null at once. It calls a() on
 * the object in settings.b and then reads a name from it. Next it registers one f7.h_2, bound to a
 * new r5.f_2, on two tasks read from the arbiter in settings.l, using executor g_2.a. The task
 * held by that r5.f_2 is chained with two steps on this.executor; the second step receives
 * settings, name, listener and executor. When reportEnabled is true, a further step built from
 * dispatcher and listener is submitted to dispatcher.i.
 */
package n6;

import E1.DataCollectionArbiter;

import S5.l_2;

import e2.d_2;

import app.groupmessage.y_2;

import i6.f_2;

import r5.g_2;
import r5.j_2;

import r6.C_2;
import r6.h_2;
import r6.s;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class CrashlyticsInitTask
implements Callable {
    public final l_2 settings;
    public final C6.b_2 listener;
    public final boolean reportEnabled;
    public final ExecutorService executor;
    public final s dispatcher;

    public CrashlyticsInitTask(l_2 settings, ExecutorService executor, C6.b_2 listener, boolean reportEnabled, s dispatcher) {
        this.settings = settings;
        this.executor = executor;
        this.listener = listener;
        this.reportEnabled = reportEnabled;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object call() {
        l_2 settings = this.settings;
        f_2 component = (f_2) settings.b;
        component.a();
        String name = component.c.b;
        DataCollectionArbiter holder = (DataCollectionArbiter) settings.l;
        j_2 firstTask = ((r5.f_2) holder.dataCollectionExplicitlyApproved).a;
        j_2 secondTask;
        // The second task is read under holder.taskLock; the first is read without it.
        synchronized (holder.taskLock) {
            secondTask = ((r5.f_2) holder.dataCollectionEnabledTask).a;
        }
        h_2 handler = C_2.a;
        // Both tasks report to one completion source; the follow-up steps chain on its task.
        r5.f_2 completion = new r5.f_2();
        f7.h_2 onComplete = new f7.h_2(completion, 22);
        J1.f_2 callbackExecutor = g_2.a;
        firstTask.a(callbackExecutor, onComplete);
        secondTask.a(callbackExecutor, onComplete);
        j_2 combined = completion.a;
        C6.b_2 listener = this.listener;
        y_2 firstStep = new y_2(listener, 12);
        ExecutorService executor = this.executor;
        // The two follow-up steps run on this.executor, the second only after the first.
        combined.e(executor, firstStep).e(executor, new E0.b_2(28, settings, name, listener, executor));
        // The report step is submitted separately from the chained steps, so nothing here orders
        // it against them.
        if (this.reportEnabled) {
            s dispatcher = this.dispatcher;
            d_2 reportStep = new d_2(4, dispatcher, listener);
            r5.f_2 reportCompletion = new r5.f_2();
            g2.b_2 reportTask = new g2.b_2(19, reportStep, reportCompletion);
            dispatcher.i.execute(reportTask);
        }
        return null;
    }
}
