/*
 * Runs one of many small jobs chosen by the kind field, each casting the untyped payloads first
 * and second to the types its branch expects. Kind 8 builds and starts the measurement engine: it
 * creates its components, records app identity, and applies consent, first-open, app-id and
 * collection settings in a fixed order. Other engine kinds forward a screen, an interceptor,
 * queued work or a service disconnect to the component held in second. Kinds 15 to 21 adapt tasks,
 * continuations and coroutines, and the remaining kinds drive web view, network, insets, event,
 * upload and record-sending steps. A caller must pair each kind with payloads of the matching
 * types, or run fails with a ClassCastException.
 */
package app.measurement;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.model.GroupUserInfo;

import app.compat.ShapeAppearanceBuilder;

import androidx.core.view.WindowInsetsCompat;
import app.view.tree.ViewCompat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media3.exoplayer.LongPref;

import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.B2_2;
import com.google.android.gms.internal.measurement.E2_2;
import com.google.android.gms.internal.measurement.N3_2;
import com.google.android.gms.internal.measurement.O3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.p2_2;
import com.google.android.gms.tasks.RuntimeExecutionException;

import app.album.StartupTracer;

import app.data.AppDataHelper;

import app.checks.Checks;

import app.groupmessage.DispatchRunnable;
import app.groupmessage.GroupMessageFragment;

import app.ui.TaskHolder;

import app.dispatch4.FirstDrawListener;
import app.dispatch4.PayloadDispatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.arrays.MainThreadCheck;

import app.core2.AppContext;
import app.core2.ComponentHolder;
import app.core2.ConsentSettings;
import app.core2.DelayedTask;
import app.core2.DeviceComponent;
import app.core2.EventProcessor;
import app.core2.FetchDeviceContinuation;
import app.core2.FlagCache;
import app.core2.FlagRegistry;
import app.core2.FlagsEvaluator;
import app.core2.GoogleAppIdReader;
import app.core2.IPaymentService;
import app.core2.InitConfig;
import app.core2.EnginePrefs;
import app.core2.LogChannel;
import app.core2.MainThreadFlagSupplier;
import app.core2.MeasurementFrontend;
import app.core2.MeasurementLogger;
import app.core2.MeasurementServiceClient;
import app.core2.EventLogger;
import app.core2.PlayerState;
import app.core2.ReaderFragment;
import app.core2.ResetPolicy;
import app.core2.ScheduledEvent;
import app.core2.ServiceConnectionHandler;
import app.core2.SessionManager;
import app.core2.DefaultEventParams;
import app.core2.TaskScheduler;
import app.core2.EngineUtils;

import app.tasks.CancelListener;
import app.tasks.CompletionListener;
import app.tasks.FailureListener;
import app.tasks.TaskExecutors;
import app.tasks.SuccessContinuation;
import app.tasks.SuccessListener;
import app.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.tasks.TaskContinuation;

import app.highlights.SettingsStep;

import app.common.EntryMap;

import app.shared.TaggedHandler;

import app.store.SqliteStore;

import app.dispatch2.CallbackExecutor;

import app.service.FetchSettingsManager;

import app.device.RequestFactory;
import app.device.AppUtils;

import app.task.TaskRunnable;

import app.logging.ErrorLogger;


import app.insets.RoundedCornerHelper;

import app.prefs.StringPref;

import app.health.HealthMonitor;

import app.services.ServiceStatusCache;

import app.platform.DeviceChecks;
import app.platform.PackageInspector;

import app.core2.BaseComponent;

import app.events.Event;
import app.events.EventRelay;

import app.work.TaskFactory;

/**
 * Holds no state beyond its three final fields, so the same instance can be run more than once;
 * kind 7 relies on this by posting itself to a scheduler and running again there.
 */
public final class MeasurementTask implements Runnable {
    /**
     * Selects the branch in run: values 0 to 21 each have a case, and any other value falls to the
     * default branch that sends stored records.
     */
    public final int kind;
    /**
     * Payload whose type depends on kind, for example a WebView for 0, an InitConfig for 8, a Task
     * for 15 and 17, and a Context for the default branch.
     */
    public final Object first;
    /**
     * Second payload, typed by kind as well; for most engine kinds it is the component the work is
     * applied to.
     */
    public final Object second;

    /**
     * Stores the payloads in the order given; the four-argument constructor at the end of the
     * class takes them the other way round.
     */
    public MeasurementTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Installs the SqliteStore in first as the frontend's interceptor after the frontend's thread
     * and initialization checks. Passing the instance already set, or any value while none is set,
     * succeeds; any other change, including back to null, fails the state check, so an interceptor
     * can be set only once.
     */
    private final void setInterceptor() {
        MeasurementFrontend frontend = (MeasurementFrontend) this.second;
        frontend.checkThread();
        frontend.checkInitialized();
        SqliteStore interceptor = (SqliteStore) this.first;
        SqliteStore current = frontend.interceptor;
        if (interceptor != current) {
            // Only reached when the new value differs from the current one, so the check passes
            // only if no interceptor has been set yet.
            Checks.checkState("EventInterceptor already set.", current == null);
        }
        frontend.interceptor = interceptor;
    }

    /**
     * Forwards the ScheduledEvent in first to the bound service along with the app's package name.
     * Without a bound service it logs and drops the screen. A null event is sent as id 0 with null
     * name and class.
     */
    private final void sendCurrentScreen() {
        MeasurementServiceClient client = (MeasurementServiceClient) this.second;
        IPaymentService paymentService = client.service;
        if (paymentService == null) {
            client.logger().error.log("Failed to send current screen to service");
            return;
        }
        try {
            ScheduledEvent event = (ScheduledEvent) this.first;
            if (event == null) {
                paymentService.sendScreen(0L, null, null, ((AppContext) client.owner).context.getPackageName());
            } else {
                paymentService.sendScreen(event.id, event.name, event.className, ((AppContext) client.owner).context.getPackageName());
            }
            // Reached only after sendScreen returned normally; a RemoteException skips this
            // follow-up and is only logged.
            client.onScreenSent();
        } catch (RemoteException e) {
            client.logger().error.logValue(e, "Failed to send current screen to the service");
        }
    }

    /**
     * Handles a service disconnect by clearing the client's service reference and asking it to
     * reconnect. If the reference is already null the callback does nothing, so repeated
     * disconnect callbacks for one binding start only one reconnect.
     */
    private final void onServiceDisconnected() {
        MeasurementServiceClient client = ((ServiceConnectionHandler) this.second).client;
        client.checkThread();
        if (client.service != null) {
            client.service = null;
            client.logger().verbose.logValue((ComponentName) this.first, "Disconnected from device MeasurementService");
            client.checkThread();
            client.reconnect();
        }
    }

    /**
     * Appends the Runnable in second to the processor's pending list after its thread and
     * readiness checks, then calls processQueue. The list is created lazily on first use, and
     * runnables are appended in the order their tasks run.
     */
    private final void queueRunnable() {
        EventProcessor handler = (EventProcessor) this.first;
        handler.verifyThread();
        handler.verifyReady();
        if (handler.pendingTasks == null) {
            handler.pendingTasks = new ArrayList<>();
        }
        handler.pendingTasks.add((Runnable) this.second);
        handler.processQueue();
    }

    /**
     * Carries the outcome of the source task in first over to the listener's target: a canceled
     * source cancels the target, otherwise the continuation's return value becomes the target's
     * result and a thrown Exception becomes the target's exception.
     */
    private final void deliverResult() {
        if (((Task) this.first).canceled) {
            ((CompletionListener) this.second).target.cancel();
            return;
        }
        Object result;
        try {
            result = ((TaskContinuation) ((CompletionListener) this.second).continuation).apply((Task) this.first);
        } catch (RuntimeExecutionException e) {
            // A RuntimeExecutionException is unwrapped when its cause is an Exception, so the
            // target sees the original failure; a non-Exception cause leaves the wrapper itself as
            // the failure.
            if (e.getCause() instanceof Exception) {
                ((CompletionListener) this.second).target.setException((Exception) e.getCause());
                return;
            }
            ((CompletionListener) this.second).target.setException(e);
            return;
        } catch (Exception e) {
            ((CompletionListener) this.second).target.setException(e);
            return;
        }
        ((CompletionListener) this.second).target.setResult(result);
    }

    /**
     * Applies a success continuation to the source task's result and chains the task it returns
     * back to the holder. Failures go to onFailure, unwrapping a RuntimeExecutionException when
     * its cause is an Exception, and a CancellationException goes to onCanceled instead.
     */
    private final void continueWith() {
        CompletionListener holder = (CompletionListener) this.second;
        Task next;
        try {
            next = ((SuccessContinuation) holder.continuation).then(((Task) this.first).getResult());
        } catch (RuntimeExecutionException e) {
            if (e.getCause() instanceof Exception) {
                holder.onFailure((Exception) e.getCause());
            } else {
                holder.onFailure(e);
            }
            return;
        } catch (CancellationException e) {
            // Cancellation thrown by getResult or by the continuation is reported as a cancel, not
            // as a failure.
            holder.onCanceled();
            return;
        } catch (Exception e) {
            holder.onFailure(e);
            return;
        }
        // A continuation must return a task; returning null is reported to the holder as a
        // NullPointerException failure.
        if (next == null) {
            holder.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The holder is registered on the returned task three times, as success, failure and
        // cancel listener, each on the direct executor, with flush called after each enqueue.
        CallbackExecutor callback = TaskExecutors.directExecutor;
        CompletionListener success = new CompletionListener(callback, (SuccessListener) holder);
        PayloadDispatcher dispatcher = next.listeners;
        dispatcher.enqueue(success);
        next.flush();
        dispatcher.enqueue(new CompletionListener(callback, (FailureListener) holder));
        next.flush();
        dispatcher.enqueue(new CompletionListener(callback, (CancelListener) holder));
        next.flush();
    }

    /**
     * Runs the Callable in second on the current thread and completes the task with its value or
     * with any Exception it throws; an Error is not caught and leaves the task incomplete.
     */
    private final void callAndDeliver() {
        Task task = (Task) this.first;
        try {
            task.setResult(((Callable) this.second).call());
        } catch (Exception e) {
            task.setException(e);
        }
    }

    /**
     * Calls the factory to get a task, then attaches a TaskHolder built around this instance with
     * kind 16 on the main executor. If the factory throws, the completion source in second
     * receives the exception and no listener is attached.
     */
    private final void runCallableAndListen() {
        try {
            Task task = (Task) ((TaskFactory) this.first).call();
            TaskHolder listener = new TaskHolder(this, 16);
            task.addListener(TaskExecutors.mainExecutor, listener);
        } catch (Exception e) {
            ((TaskCompletionSource) this.second).setException(e);
        }
    }

    /**
     * Sends the request in first through the handler's report service and stores the reply in the
     * shared static lastReport. Because any Throwable is caught, lastReport is replaced on every
     * run, either with the reply or with a failed result.
     */
    private final void uploadData() {
        try {
            TaggedHandler.lastReport = ((DataReportService) ((TaggedHandler) this.second).extra).reportData((DataReportRequest) this.first);
        } catch (Throwable e2) {
            // On failure lastReport gets a result with success false and a resultCode made of a
            // fixed prefix followed by the full stack trace text.
            DataReportResult result = new DataReportResult();
            TaggedHandler.lastReport = result;
            result.success = false;
            StringWriter writer = new StringWriter();
            e2.printStackTrace(new PrintWriter(writer));
            result.resultCode = "static data rpc upload error, " + writer.toString();
            StringWriter writer1 = new StringWriter();
            e2.printStackTrace(new PrintWriter(writer1));
            writer1.toString();
        }
    }

    /**
     * Resumes the suspended coroutine with a failure result built from the Exception in second;
     * intercepting first makes the resumption go through the coroutine's dispatcher rather than
     * run directly on the calling thread.
     */
    private final void resumeWithException() {
        Continuation continuation = IntrinsicsKt.intercepted((Continuation) this.first);
        continuation.resumeWith(ResultKt.createFailure((Exception) this.second));
    }

    @Override
    public final void run() {
        // Loop counter used only by the default branch, which sends at most four stored records.
        int i = 0;
        switch (this.kind) {
            case 0:
                {
                    // Evaluates the script string in second on the WebView in first;
                    // evaluateJavascript must be called on the view's UI thread, and its result
                    // goes to the callback.
                    JavascriptResultCallback callback = new JavascriptResultCallback();
                    ((WebView) this.first).evaluateJavascript((String) this.second, callback);
                    return;
                }
            // Unregisters the NetworkWatcher in first, which is itself the network callback, from
            // the connectivity manager held by the watcher in second.
            case 1:
                ((NetworkWatcher) this.second).connectivityManager.unregisterNetworkCallback((NetworkWatcher) this.first);
                return;
            case 2:
                {
                    GroupMessageFragment fragment = (GroupMessageFragment) this.second;
                    // Nothing happens once the fragment is destroyed. The snackbarShown flag
                    // ensures the "connecting" snackbar is hidden only on the first error, while
                    // each error is still reported and the pages refreshed.
                    if (!fragment.destroyed) {
                        if (fragment.progressDialog != null) {
                            fragment.progressDialog.dismiss();
                        }
                        if (fragment.snackbarShown) {
                            fragment.snackbar.dismiss();
                            fragment.snackbarShown = false;
                        }
                        GroupUserInfo groupInfo = fragment.groupInfo;
                        MyApplication app = fragment.app;
                        // The exception's toString text is reported through a new builder made
                        // from the fragment's group info and application, then the pages are
                        // refreshed.
                        new ShapeAppearanceBuilder(groupInfo, app).reportGroupMessageError(((Exception) this.first).toString());
                        fragment.refreshAdapter();
                    }
                    return;
                }
            case 3:
                {
                    // Marks startup tracing as started and the first-draw tracker as done, then
                    // removes the draw listener in first from the view and clears the tracker's
                    // callbacks, so later draws no longer reach them.
                    StartupTracer tracer = StartupTracer.getInstance();
                    tracer.getClass();
                    MainThreadCheck.verifyState();
                    tracer.started.set(true);
                    ((FirstDrawListener) this.second).tracker.done = true;
                    View view = ((FirstDrawListener) this.second).view;
                    FirstDrawListener listener = (FirstDrawListener) this.first;
                    view.getViewTreeObserver().removeOnDrawListener(listener);
                    ((FirstDrawListener) this.second).tracker.callbacks.clear();
                    return;
                }
            case 4:
                {
                    // Prefers the root insets of the view in second; they are converted only from
                    // SDK R, so on older releases or for a view without insets the LoginActivity's
                    // decor view is read instead, provided it has a window.
                    View textView = (TextView) this.second;
                    WeakHashMap weakHashMap = ViewCompat.viewPropertyAnimatorMap;
                    WindowInsetsCompat insetsCompat = androidx.core.view.ViewCompat.getRootWindowInsets(textView);
                    WindowInsets insets;
                    if (insetsCompat != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        insets = insetsCompat.toWindowInsets();
                    } else {
                        insets = null;
                    }
                    if (insets == null) {
                        Activity activity = (LoginActivity) this.first;
                        if (activity.getWindow() != null) {
                            insets = activity.getWindow().getDecorView().getRootWindowInsets();
                        }
                    }
                    if (insets != null) {
                    }
                    // Rounded corners can only be read from SDK S; with no insets or an older
                    // release the margins are left as they are.
                    if (insets == null) {
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Push the view in from rounded screen corners by half their radius
                        RoundedCorner leftCorner = RoundedCornerHelper.leftCorner(insets);
                        RoundedCorner rightCorner = RoundedCornerHelper.rightCorner(insets);
                        int leftInset;
                        int rightInset;
                        int bottomInset;
                        if (leftCorner != null) {
                            // Each inset is half of its corner radius, and the bottom margin grows
                            // by the larger half. Example: a left radius of 40 and a right radius
                            // of 30 give left +20, right +15 and bottom +20.
                            leftInset = leftCorner.getRadius() / 2;
                            rightInset = 0;
                            bottomInset = Math.max(0, leftInset);
                        } else {
                            rightInset = 0;
                            leftInset = 0;
                            bottomInset = 0;
                        }
                        if (rightCorner != null) {
                            rightInset = rightCorner.getRadius() / 2;
                            bottomInset = Math.max(bottomInset, rightInset);
                        }
                        // Margins change only when at least one corner exists and the layout
                        // params carry margins. The values are added to the existing margins, so
                        // running this case twice on the same view adds the insets twice.
                        if (leftCorner == null && rightCorner == null) {
                        } else if (textView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                            layoutParams.leftMargin += leftInset;
                            layoutParams.rightMargin += rightInset;
                            layoutParams.bottomMargin += bottomInset;
                            textView.setLayoutParams(layoutParams);
                        }
                    }
                    return;
                }
            // Passes the Event in first to the relay's listener on the current thread.
            case 5:
                ((EventRelay) this.second).listener.onEvent((Event) this.first);
                return;
            case 6:
                {
                    // Runs the Runnable in second and calls onComplete in finally, so the observer
                    // is completed even if the runnable throws; the exception still propagates out
                    // of run and onError is not called.
                    io.reactivex.CompletableObserver emitter = (io.reactivex.CompletableObserver) this.first;
                    try {
                        ((Runnable) this.second).run();
                    } finally {
                        emitter.onComplete();
                    }
                    return;
                }
            case 7:
                {
                    ((DeviceComponent) this.first).prepare();
                    // After prepare, on the main thread the task reposts itself through the
                    // component's scheduler. On another thread it reads and resets scheduledAt,
                    // then executes only if it was nonzero, so a second run after the reset does
                    // nothing.
                    if (MainThreadFlagSupplier.isMainThread()) {
                        ((DeviceComponent) this.first).getScheduler().post(this);
                    } else {
                        boolean scheduled = ((DelayedTask) this.second).scheduledAt != 0L;
                        ((DelayedTask) this.second).scheduledAt = 0L;
                        if (scheduled) {
                            ((DelayedTask) this.second).execute();
                        }
                    }
                    return;
                }
            case 8:
                {
                    // Builds and starts the engine from the InitConfig in first, beginning with
                    // the scheduler's thread check. The holder, PlayerState, event logger and
                    // client are created and assigned in that order before utils, store and
                    // PlayerState are each initialized below.
                    AppContext service = (AppContext) this.second;
                    TaskScheduler scheduler = service.scheduler;
                    AppContext.ensureReady(scheduler);
                    scheduler.checkThread();
                    ComponentHolder helper = new ComponentHolder(service);
                    helper.setup();
                    service.holder = helper;
                    InitConfig params = (InitConfig) this.first;
                    long initTime = params.initTime;
                    PlayerState state = new PlayerState(service);
                    state.initTime = initTime;
                    state.initialize();
                    service.identity = state;
                    EventLogger eventLogger = new EventLogger(service);
                    eventLogger.initialize();
                    service.events = eventLogger;
                    MeasurementServiceClient sessionTracker = new MeasurementServiceClient(service);
                    sessionTracker.initialize();
                    service.client = sessionTracker;
                    EngineUtils engineUtils = service.utils;
                    // Utils, store and PlayerState each refuse a second initialization with an
                    // IllegalStateException, and each increments the owner's readyCount once it is
                    // done; the total is compared with componentCount near the end.
                    if (engineUtils.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    engineUtils.checkThread();
                    // A random id of zero is avoided by drawing again; if the second draw is also
                    // zero, a warning is logged and that value is stored.
                    Random random = new SecureRandom();
                    long nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        nextLong = random.nextLong();
                        if (nextLong == 0L) {
                            engineUtils.logger().warning.log("Utils falling back to Random for random id");
                        }
                    }
                    engineUtils.randomId.set(nextLong);
                    ((AppContext) engineUtils.owner).readyCount.incrementAndGet();
                    engineUtils.initialized = true;
                    EnginePrefs store = service.store;
                    if (store.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    // The private prefs file records whether the engine ran before: on the first
                    // run has_been_opened reads false and is immediately written as true, so later
                    // runs read true until app data is cleared.
                    SharedPreferences sharedPreferences = ((AppContext) store.owner).context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
                    store.sharedPrefs = sharedPreferences;
                    boolean hasBeenOpened = sharedPreferences.getBoolean("has_been_opened", false);
                    store.hasBeenOpened = hasBeenOpened;
                    if (!hasBeenOpened) {
                        SharedPreferences.Editor edit = store.sharedPrefs.edit();
                        edit.putBoolean("has_been_opened", true);
                        edit.apply();
                    }
                    // The window comes from a flag and is clamped at 0, then checkArgument
                    // requires it to be positive, so a flag value of zero or below stops
                    // initialization here.
                    long max = Math.max(0L, ((Long) FlagRegistry.healthMonitorWindow.get(null)).longValue());
                    HealthMonitor monitor = new HealthMonitor();
                    monitor.store = store;
                    Checks.checkNotEmpty("health_monitor");
                    Checks.checkArgument(max > 0L);
                    // The monitor's keys are derived from its name, giving health_monitor:start,
                    // health_monitor:count and health_monitor:value in the shared prefs.
                    monitor.startKey = "health_monitor".concat(":start");
                    monitor.countKey = "health_monitor".concat(":count");
                    monitor.valueKey = "health_monitor".concat(":value");
                    monitor.window = max;
                    store.healthMonitor = monitor;
                    ((AppContext) store.owner).readyCount.incrementAndGet();
                    store.initialized = true;
                    service.callback = new DispatchRunnable(service, 17);
                    PlayerState current = service.identity;
                    if (current.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    // Defaults are kept when there is no PackageManager or a lookup fails:
                    // installer unknown, version name and label Unknown, and version code
                    // Integer.MIN_VALUE.
                    String installer = "unknown";
                    String versionName = "Unknown";
                    String appLabel = "Unknown";
                    String packageName = ((AppContext) current.owner).context.getPackageName();
                    PackageManager packageManager = ((AppContext) current.owner).context.getPackageManager();
                    int versionCode = Integer.MIN_VALUE;
                    if (packageManager == null) {
                        current.logger().error.logValue(MeasurementLogger.safeId(packageName), "PackageManager is null, app identity information might be inaccurate. appId");
                    } else {
                        try {
                            // getInstallerPackageName throws IllegalArgumentException when the
                            // package is not installed; installer then keeps its unknown default.
                            installer = packageManager.getInstallerPackageName(packageName);
                        } catch (IllegalArgumentException unused) {
                            current.logger().error.logValue(MeasurementLogger.safeId(packageName), "Error retrieving app installer package name. appId");
                        }
                        // A null installer is recorded as manual_install and the
                        // com.android.vending package as the empty string; any other installer
                        // name is kept as returned.
                        if (installer == null) {
                            installer = "manual_install";
                        } else if ("com.android.vending".equals(installer)) {
                            installer = "";
                        }
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(((AppContext) current.owner).context.getPackageName(), 0);
                            if (packageInfo != null) {
                                CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                if (!TextUtils.isEmpty(applicationLabel)) {
                                    appLabel = applicationLabel.toString();
                                }
                                versionName = packageInfo.versionName;
                                versionCode = packageInfo.versionCode;
                            }
                        } catch (PackageManager.NameNotFoundException unused2) {
                            // On NameNotFoundException the label, version name and version code
                            // keep their defaults, and the log reports the label as it stands at
                            // that point.
                            current.logger().error.logValues("Error retrieving package info. appId, appName", MeasurementLogger.safeId(packageName), appLabel);
                        }
                    }
                    current.mediaId = packageName;
                    current.installer = installer;
                    current.versionName = versionName;
                    current.versionCode = versionCode;
                    current.timestamp = 0L;
                    Context context = ((AppContext) current.owner).context;
                    Checks.checkNotNull(context, "Context must not be null.");
                    Status status;
                    // The status cache is created lazily under its lock, so concurrent starts
                    // share one instance and read the same status.
                    synchronized (ServiceStatusCache.LOCK) {
                        if (ServiceStatusCache.instance == null) {
                            ServiceStatusCache.instance = new ServiceStatusCache(context);
                        }
                        status = ServiceStatusCache.instance.status;
                    }
                    // A status code of 0 or below counts as success. A non-empty custom app id
                    // with origin am also makes identity usable even when the status failed, and a
                    // failed status is only logged.
                    boolean statusOk = status != null && status.getStatusCode() <= 0;
                    boolean hasCustomAppId = !TextUtils.isEmpty(((AppContext) current.owner).customAppId) && "am".equals(((AppContext) current.owner).origin);
                    boolean usable = statusOk | hasCustomAppId;
                    if (!usable) {
                        if (status == null) {
                            current.logger().serviceError.log("GoogleService failed to initialize (no status)");
                        } else {
                            current.logger().serviceError.logValues("GoogleService failed to initialize, status", status.getStatusCode(), status.getStatusMessage());
                        }
                    }
                    boolean measurementEnabled;
                    if (usable) {
                        // Only collection state 0 enables measurement; states 1 to 8 just pick the
                        // log message, and any other value also logs an invalid state.
                        int collectionState = ((AppContext) current.owner).getCollectionState();
                        switch (collectionState) {
                            case 0:
                                current.logger().verbose.log("App measurement collection enabled");
                                break;
                            case 1:
                                current.logger().info.log("App measurement deactivated via the manifest");
                                break;
                            case 2:
                                current.logger().verbose.log("App measurement deactivated via the init parameters");
                                break;
                            case 3:
                                current.logger().info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                                break;
                            case 4:
                                current.logger().info.log("App measurement disabled via the manifest");
                                break;
                            case 5:
                                current.logger().verbose.log("App measurement disabled via the init parameters");
                                break;
                            case 6:
                                current.logger().notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                                break;
                            case 7:
                                current.logger().info.log("App measurement disabled via the global data collection setting");
                                break;
                            case 8:
                                current.logger().info.log("App measurement disabled due to denied storage consent");
                                break;
                            default:
                                current.logger().info.log("App measurement disabled");
                                current.logger().serviceError.log("Invalid scion state in identity");
                                break;
                        }
                        measurementEnabled = collectionState == 0;
                    } else {
                        measurementEnabled = false;
                    }
                    // Title and gaAppId start empty; language starts as the custom app id when one
                    // applies, and the admob lookups below may replace it, with null when the
                    // resource is missing.
                    current.title = "";
                    current.language = "";
                    current.gaAppId = "";
                    if (hasCustomAppId) {
                        current.language = ((AppContext) current.owner).customAppId;
                    }
                    try {
                        ((N3_2) O3_2.b.a()).getClass();
                        String googleAppId;
                        // The Google app id comes from GoogleAppIdReader when that flag is on and
                        // from the status cache otherwise; a null or empty id is stored as the
                        // empty string.
                        if (((AppContext) current.owner).flags.isEnabled(null, FlagRegistry.useAppIdReader)) {
                            googleAppId = GoogleAppIdReader.read(((AppContext) current.owner).context);
                        } else {
                            googleAppId = ServiceStatusCache.check("getGoogleAppId").appId;
                        }
                        current.title = TextUtils.isEmpty(googleAppId) ? "" : googleAppId;
                        e3_2.b();
                        if (((AppContext) current.owner).flags.isEnabled(null, FlagRegistry.readGaAppId)) {
                            Context context2 = ((AppContext) current.owner).context;
                            Checks.requireNonNull(context2);
                            Resources resources = context2.getResources();
                            // The resource package is taken from a string in the app's own R, so
                            // getIdentifier searches that package; an identifier of 0 means the
                            // resource is absent and the value becomes null.
                            String resourcePackageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
                            int identifier = resources.getIdentifier("ga_app_id", "string", resourcePackageName);
                            String gaAppId;
                            if (identifier == 0) {
                                gaAppId = null;
                            } else {
                                gaAppId = resources.getString(identifier);
                            }
                            current.gaAppId = TextUtils.isEmpty(gaAppId) ? "" : gaAppId;
                            // The admob id is read only when the Google app id or the ga app id is
                            // non-empty; otherwise language keeps its earlier value.
                            if (!TextUtils.isEmpty(googleAppId) || !TextUtils.isEmpty(gaAppId)) {
                                int identifier2 = resources.getIdentifier("admob_app_id", "string", resourcePackageName);
                                current.language = identifier2 == 0 ? null : resources.getString(identifier2);
                            }
                        } else if (!TextUtils.isEmpty(googleAppId)) {
                            Context context3 = ((AppContext) current.owner).context;
                            Checks.requireNonNull(context3);
                            Resources resources2 = context3.getResources();
                            int identifier3 = resources2.getIdentifier("admob_app_id", "string", resources2.getResourcePackageName(R.string.common_google_play_services_unknown_issue));
                            current.language = identifier3 == 0 ? null : resources2.getString(identifier3);
                        }
                        if (measurementEnabled) {
                            current.logger().verbose.logValues("App measurement enabled for app package, google app id", current.mediaId, TextUtils.isEmpty(current.title) ? current.language : current.title);
                        }
                    } catch (IllegalStateException e) {
                        // An IllegalStateException from any of the id lookups is logged, and the
                        // ids keep whatever values were set before it was thrown.
                        current.logger().error.logValues("Fetching Google App Id failed with exception. appId", MeasurementLogger.safeId(packageName), e);
                    }
                    // Cleared first so that a rejected or missing list leaves safelist null rather
                    // than a value from an earlier run.
                    current.safelist = null;
                    FlagsEvaluator evaluator = ((AppContext) current.owner).flags;
                    evaluator.getClass();
                    Checks.checkNotEmpty("analytics.safelisted_events");
                    // The metadata entry holds a string-array resource id. A null bundle, an
                    // absent key or a missing resource all leave the list null, and a null list
                    // counts as accepted below.
                    BaseBundle metadata = evaluator.metadata();
                    Integer num;
                    if (metadata == null) {
                        evaluator.logger().error.log("Failed to load metadata: Metadata bundle is null");
                        num = null;
                    } else if (metadata.containsKey("analytics.safelisted_events")) {
                        num = metadata.getInt("analytics.safelisted_events");
                    } else {
                        num = null;
                    }
                    List list;
                    if (num != null) {
                        try {
                            String[] stringArray = ((AppContext) evaluator.owner).context.getResources().getStringArray(num);
                            if (stringArray != null) {
                                list = Arrays.asList(stringArray);
                            } else {
                                list = null;
                            }
                        } catch (Resources.NotFoundException e2) {
                            evaluator.logger().error.logValue(e2, "Failed to load string array from metadata: resource not found");
                            list = null;
                        }
                    } else {
                        list = null;
                    }
                    // The safelist is only kept when it is absent or every entry is a valid event name
                    boolean accepted = true;
                    if (list != null) {
                        // An empty array is rejected with a notice, and one invalid name rejects
                        // the whole list, leaving safelist null in both cases.
                        if (list.size() == 0) {
                            current.logger().notice.log("Safelisted event list is empty. Ignoring");
                            accepted = false;
                        } else {
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                if (!current.utils().isValidName("safelisted event", (String) it.next())) {
                                    accepted = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (accepted) {
                        current.safelist = list;
                    }
                    if (packageManager != null) {
                        // Instant-app status is checked only when a PackageManager exists and is
                        // stored as 1 or 0.
                        current.instantApp = DeviceChecks.isInstantApp(((AppContext) current.owner).context) ? 1 : 0;
                    } else {
                        current.instantApp = 0;
                    }
                    ((AppContext) current.owner).readyCount.incrementAndGet();
                    current.initialized = true;
                    MeasurementLogger logger = service.logger;
                    AppContext.ensureReady(logger);
                    // The version logged here is a constant in the code, not read from the
                    // package.
                    Long version = 31049L;
                    LogChannel info = logger.info;
                    info.logValue(version, "App measurement initialized, version");
                    AppContext.ensureReady(logger);
                    info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                    state.checkInitialized();
                    String appPackage = state.mediaId;
                    if (TextUtils.isEmpty(service.customAppId)) {
                        String debugMessage;
                        // Printed only without a custom app id. If the
                        // debug.firebase.analytics.app property already names this package, the
                        // hint explains how to turn fast debug logging off; otherwise it explains
                        // how to turn it on for this package. An empty package name skips the
                        // property check and gives the hint with no name appended.
                        if (TextUtils.isEmpty(appPackage) ? false : ((AppContext) engineUtils.owner).flags.getProperty("debug.firebase.analytics.app").equals(appPackage)) {
                            AppContext.ensureReady(logger);
                            debugMessage = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                        } else {
                            AppContext.ensureReady(logger);
                            String valueOf = String.valueOf(appPackage);
                            debugMessage = valueOf.length() != 0
                                    ? "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                    .concat(valueOf)
                                    : new String("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ");
                        }
                        info.log(debugMessage);
                    }
                    AppContext.ensureReady(logger);
                    logger.debug.log("Debug-level message logging enabled");
                    // A mismatch between componentCount and readyCount is only logged; start-up
                    // continues with started set to true.
                    int expectedCount = service.componentCount;
                    AtomicInteger atomicInteger = service.readyCount;
                    if (expectedCount != atomicInteger.get()) {
                        AppContext.ensureReady(logger);
                        Integer total = service.componentCount;
                        Integer ready = atomicInteger.get();
                        logger.error.logValues("Not all components initialized", total, ready);
                    }
                    service.started = true;
                    com.google.android.gms.internal.measurement.InitializationParams options = params.options;
                    TaskScheduler scheduler2 = service.scheduler;
                    AppContext.ensureReady(scheduler2);
                    scheduler2.checkThread();
                    p2_2.b();
                    FlagCache consentFlag = FlagRegistry.consentFlag;
                    FlagsEvaluator flags = service.flags;
                    boolean consentEnabled = flags.isEnabled(null, consentFlag);
                    long startTime = service.startTime;
                    MeasurementFrontend frontend = service.frontend;
                    EnginePrefs prefsHolder = service.store;
                    // With the consent flag on, stored consent is loaded and may be replaced by
                    // ad_storage and analytics_storage from the init options' extras. The
                    // replacement applies only when the stored consent_source is at least 30 (an
                    // absent source reads as 100) and the parsed settings differ from DEFAULT; it
                    // is recorded with source 30 and the start time. Example: a stored source of
                    // 20 keeps the stored consent whatever the extras say.
                    if (consentEnabled) {
                        AppContext.ensureStarted(prefsHolder);
                        ConsentSettings consent = prefsHolder.getConsent();
                        if (options != null) {
                            BaseBundle baseBundle = options.extras;
                            if (baseBundle != null && 30 <= prefsHolder.getPrefs().getInt("consent_source", 100)) {
                                Boolean adStorage = ConsentSettings.parseOption(baseBundle.getString("ad_storage"));
                                Boolean analyticsStorage = ConsentSettings.parseOption(baseBundle.getString("analytics_storage"));
                                ConsentSettings updated = new ConsentSettings(adStorage, analyticsStorage);
                                if (!updated.equals(ConsentSettings.DEFAULT)) {
                                    AppContext.ensureLoaded(frontend);
                                    frontend.applyConsent(updated, 30, startTime);
                                    consent = updated;
                                }
                            }
                        }
                        AppContext.ensureLoaded(frontend);
                        frontend.setConsent(consent);
                    }
                    AppContext.ensureStarted(prefsHolder);
                    LongPref installTime = prefsHolder.installTime;
                    // Install time is written once, on the first start that finds it 0, from the
                    // system clock; first open is set from the engine's start time instead.
                    if (installTime.get() == 0L) {
                        service.clock.getClass();
                        installTime.set(System.currentTimeMillis());
                    }
                    LongPref firstOpenTime = prefsHolder.firstOpenTime;
                    long firstOpen = firstOpenTime.get();
                    MeasurementLogger logger2 = service.logger;
                    if (firstOpen == 0L) {
                        AppContext.ensureReady(logger2);
                        Long persisted = startTime;
                        logger2.verbose.logValue(persisted, "Persisting first open");
                        firstOpenTime.set(startTime);
                    }
                    // Stored session data is cleared only when the reset flag is on and the policy
                    // is both enabled and due to reset.
                    if (flags.isEnabled(null, FlagRegistry.resetFlag)) {
                        AppContext.ensureLoaded(frontend);
                        ResetPolicy policy = frontend.resetPolicy;
                        if (policy.isEnabled() && policy.shouldReset()) {
                            EnginePrefs h4 = policy.owner.store;
                            AppContext.ensureStarted(h4);
                            h4.sessionData.set(null);
                        }
                    }
                    boolean enabled = service.isEnabled();
                    EngineUtils utils = service.utils;
                    // When the engine is not enabled but collection is, missing permissions and
                    // unregistered receiver or service are logged, followed by an error that
                    // uploading is impossible; only the collection setting is then saved at the
                    // end.
                    if (!enabled) {
                        if (service.isCollectionEnabled()) {
                            AppContext.ensureStarted(utils);
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                AppContext.ensureReady(logger2);
                                logger2.error.log("App is missing INTERNET permission");
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                AppContext.ensureReady(logger2);
                                logger2.error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context appContext = service.context;
                            // Receiver and service registration is checked only when isTrusted
                            // returns false and skipServiceCheck returns false.
                            if (!PackageInspector.from(appContext).isTrusted() && !flags.skipServiceCheck()) {
                                if (!AppDataHelper.isMeasurementReceiverEnabled(appContext)) {
                                    AppContext.ensureReady(logger2);
                                    logger2.error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!EngineUtils.isServiceEnabled(appContext)) {
                                    AppContext.ensureReady(logger2);
                                    logger2.error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            AppContext.ensureReady(logger2);
                            logger2.error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        PlayerState p = service.getIdentity();
                        p.checkInitialized();
                        boolean empty = TextUtils.isEmpty(p.title);
                        StringPref instanceId = prefsHolder.instanceId;
                        BaseComponent component = utils;
                        boolean noAppIds = false;
                        // noAppIds is true only when both the Google and admob ids are empty; then
                        // the stored ids are neither compared nor rewritten.
                        if (empty) {
                            PlayerState p2 = service.getIdentity();
                            p2.checkInitialized();
                            noAppIds = TextUtils.isEmpty(p2.language);
                        }
                        if (!noAppIds) {
                            service.getUtils();
                            PlayerState p3 = service.getIdentity();
                            p3.checkInitialized();
                            String gmpAppId = p3.title;
                            prefsHolder.checkThread();
                            String storedGmpAppId = prefsHolder.getPrefs().getString("gmp_app_id", null);
                            PlayerState p4 = service.getIdentity();
                            p4.checkInitialized();
                            String admobAppId = p4.language;
                            prefsHolder.checkThread();
                            SharedPreferences preferences = prefsHolder.getPrefs();
                            // When idsChanged reports a change, every pref except
                            // measurement_enabled is wiped, storage is reset, the service
                            // connection is dropped and reopened, first open is set to this start
                            // and the instance id is cleared.
                            if (EngineUtils.idsChanged(gmpAppId, storedGmpAppId, admobAppId, preferences.getString("admob_app_id", null))) {
                                AppContext.ensureReady(logger2);
                                logger2.info.log("Rechecking which service to use due to a GMP App Id change");
                                prefsHolder.checkThread();
                                prefsHolder.checkThread();
                                Boolean storedEnabled;
                                // measurement_enabled is read before the wipe so an explicit value
                                // survives it; when it was absent it stays absent.
                                if (prefsHolder.getPrefs().contains("measurement_enabled")) {
                                    storedEnabled = prefsHolder.getPrefs().getBoolean("measurement_enabled", true);
                                } else {
                                    storedEnabled = null;
                                }
                                SharedPreferences.Editor edit2 = prefsHolder.getPrefs().edit();
                                edit2.clear();
                                edit2.apply();
                                if (storedEnabled != null) {
                                    prefsHolder.checkThread();
                                    SharedPreferences.Editor edit3 = prefsHolder.getPrefs().edit();
                                    edit3.putBoolean("measurement_enabled", storedEnabled);
                                    edit3.apply();
                                }
                                service.getStorage().reset();
                                service.client.disconnect();
                                service.client.reconnect();
                                firstOpenTime.set(startTime);
                                instanceId.set(null);
                            }
                            // The current ids are written back so the next start compares against
                            // them.
                            PlayerState p5 = service.getIdentity();
                            p5.checkInitialized();
                            String newGmpAppId = p5.title;
                            prefsHolder.checkThread();
                            SharedPreferences.Editor edit4 = prefsHolder.getPrefs().edit();
                            edit4.putString("gmp_app_id", newGmpAppId);
                            edit4.apply();
                            PlayerState p6 = service.getIdentity();
                            p6.checkInitialized();
                            String newAdmobAppId = p6.language;
                            prefsHolder.checkThread();
                            SharedPreferences.Editor edit5 = prefsHolder.getPrefs().edit();
                            edit5.putString("admob_app_id", newAdmobAppId);
                            edit5.apply();
                        }
                        p2_2.b();
                        // Without storage consent the instance id is cleared before it is handed
                        // to the frontend, so the frontend receives null.
                        if (flags.isEnabled(null, consentFlag) && !prefsHolder.getConsent().allowsStorage()) {
                            instanceId.set(null);
                        }
                        AppContext.ensureLoaded(frontend);
                        frontend.setInstanceId(instanceId.get());
                        ((E2_2) B2_2.b.a()).getClass();
                        if (flags.isEnabled(null, FlagRegistry.rolloutsFlag)) {
                            AppContext.ensureStarted(component);
                            // If the remote config class cannot be loaded, any stored rollouts are
                            // cleared with a warning; when it loads, nothing changes.
                            try {
                                ((AppContext) component.owner).context.getClassLoader()
                                        .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                            } catch (ClassNotFoundException unused3) {
                                StringPref rollouts = prefsHolder.rollouts;
                                if (!TextUtils.isEmpty(rollouts.get())) {
                                    AppContext.ensureReady(logger2);
                                    logger2.warning.log("Remote config removed with active feature rollouts");
                                    rollouts.set(null);
                                }
                            }
                        }
                        PlayerState p7 = service.getIdentity();
                        p7.checkInitialized();
                        // With neither a Google nor an admob id, only the collection setting is
                        // saved and start-up ends here, skipping frontend start, the session timer
                        // and the client requests.
                        if (TextUtils.isEmpty(p7.title)) {
                            PlayerState p8 = service.getIdentity();
                            p8.checkInitialized();
                            if (TextUtils.isEmpty(p8.language)) {
                                boolean collection = flags.isEnabled(null, FlagRegistry.collectionFlag);
                                prefsHolder.collectionSetting.set(collection);
                                return;
                            }
                        }
                        boolean collectionEnabled = service.isCollectionEnabled();
                        // The deferred setting is written only while no
                        // deferred_analytics_collection entry exists, and not at all when the
                        // deactivated metadata flag is true.
                        if (!prefsHolder.sharedPrefs.contains("deferred_analytics_collection")) {
                            Boolean deactivated = flags.getBoolean("firebase_analytics_collection_deactivated");
                            if (!(deactivated != null && deactivated.booleanValue())) {
                                prefsHolder.setDeferred(!collectionEnabled);
                            }
                        }
                        // The frontend starts only when collection is enabled, while the session
                        // timer below starts in every case that reaches it.
                        if (collectionEnabled) {
                            AppContext.ensureLoaded(frontend);
                            frontend.start();
                        }
                        SessionManager sessions = service.sessions;
                        AppContext.ensureLoaded(sessions);
                        sessions.timer.start();
                        service.getClient().requestId(new AtomicReference<>());
                        f3_2.b();
                        // With sendDefaults on, the saved default-parameter bundle is queued on
                        // the client as a TaskRunnable of kind 20, together with freshly built app
                        // info.
                        if (flags.isEnabled(null, FlagRegistry.sendDefaults)) {
                            MeasurementServiceClient client = service.getClient();
                            Bundle savedBundle = prefsHolder.savedBundle.read();
                            client.checkThread();
                            client.checkInitialized();
                            ReaderFragment appInfo = client.buildInfo(false);
                            client.enqueue(new TaskRunnable(client, savedBundle, appInfo, 20));
                        }
                    }
                    // Reached from the not-enabled path and after the enabled set-up; both save
                    // the current collection flag value.
                    boolean collection = flags.isEnabled(null, FlagRegistry.collectionFlag);
                    prefsHolder.collectionSetting.set(collection);
                    return;
                }
            case 9:
                {
                    // After the processor's thread check, looks up app info for the payload's app
                    // id; null stored data clears the value, other data stores it, and an unknown
                    // app id is ignored either way.
                    FetchDeviceContinuation continuation = (FetchDeviceContinuation) this.second;
                    continuation.service.verifyThread();
                    DefaultEventParams eventParams = (DefaultEventParams) this.first;
                    Object obj = eventParams.data.read();
                    EventProcessor errorHandler = continuation.service;
                    if (obj == null) {
                        errorHandler.getClass();
                        ReaderFragment v = errorHandler.findInfo(eventParams.appId);
                        if (v != null) {
                            errorHandler.clearValue(eventParams, v);
                        }
                    } else {
                        errorHandler.getClass();
                        ReaderFragment v2 = errorHandler.findInfo(eventParams.appId);
                        if (v2 != null) {
                            errorHandler.storeValue(eventParams, v2);
                        }
                    }
                    return;
                }
            case 10:
                setInterceptor();
                return;
            // Passes the Boolean in first to setEnabled with true as the second argument; a null
            // first is passed on as null.
            case 11:
                ((MeasurementFrontend) this.second).setEnabled((Boolean) this.first, true);
                return;
            case 12:
                sendCurrentScreen();
                return;
            case 13:
                onServiceDisconnected();
                return;
            case 14:
                queueRunnable();
                return;
            case 15:
                deliverResult();
                return;
            case 16:
                continueWith();
                return;
            case 17:
                callAndDeliver();
                return;
            case 18:
                // Hands the fetch manager in first to the settings step in second for processing.
                SettingsStep.process((SettingsStep) this.second, (FetchSettingsManager) this.first);
                return;
            case 19:
                runCallableAndListen();
                return;
            case 20:
                uploadData();
                return;
            case 21:
                resumeWithException();
                return;
            default:
                // Proceeds only when second is empty or its own upload succeeds, then sends at
                // most four stored records from the Context in first.
                if (TextUtils.isEmpty((String) this.second) || AppUtils.upload((Context) this.first, (String) this.second)) {
                    // Send up to four stored records, stopping at the first empty or failed one
                    for (; i < 4; i++) {
                        Context applicationContext = (Context) this.first;
                        Class<RequestFactory> cls = RequestFactory.class;
                        String value = null;
                        // Peeks at the stored records under the RequestFactory class lock; the
                        // first entry in insertion order is taken, and a failure reading it is
                        // logged and treated as empty.
                        synchronized (cls) {
                            ErrorLogger.log("RecordPref", "stat peek");
                            if (applicationContext != null) {
                                EntryMap records = RequestFactory.load(applicationContext);
                                if (!((LinkedHashMap) records.entries).isEmpty()) {
                                    try {
                                        value = (String) ((Map.Entry) ((LinkedHashMap) records.entries).entrySet().iterator().next()).getValue();
                                    } catch (Throwable th) {
                                        ErrorLogger.logError(th);
                                        value = null;
                                    }
                                }
                            }
                        }
                        // An empty value or a failed upload ends the loop early; the upload runs
                        // after the lock has been released.
                        if (TextUtils.isEmpty(value) || !AppUtils.upload((Context) this.first, value)) {
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Takes the payloads in swapped order, obj becoming second and obj2 becoming first; the
     * boolean argument is not read.
     */
    public MeasurementTask(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.second = obj;
        this.first = obj2;
    }
}
