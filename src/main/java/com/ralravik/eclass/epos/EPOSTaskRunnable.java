/*
 * Runs one deferred action per instance. The constructor fixes a mode number and a target object,
 * and run() casts the target to the type that mode expects and performs a single step on it. Modes
 * 20 to 28 do background work: draining and setting up the upload service, logging the app going
 * to the background, chaining a task continuation, pruning report files, dropping an IPC client,
 * and uploading push device info after a delay. Modes 0 to 19 perform small UI steps on fragments,
 * views, menus and a drawer layout. Any mode outside 0 to 28 runs the same delayed device-info
 * upload as mode 28. A target of the wrong type for its mode throws ClassCastException only when
 * run() executes, not when the instance is built.
 */
package com.ralravik.eclass.epos;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.background.BackgroundTask;
import app.background.FocusChangeHandler;

import app.util.ActionReceiver;

import engagement.EngagementTracker;

import app.model.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import drawer.DrawerLayout;
import androidx.media3.exoplayer.LongPref;

import com.ralravik.eclass.homework.HomeworkPagerFragment;
import com.ralravik.eclass.imail.ImailFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.pushservices.huawei.HuaweiPushService;
import com.ralravik.eclass.paymentByTng.EPaymentFragment;
import com.ralravik.eclass.paymentByTng.ToPayFragment;
import com.google.android.gms.tasks.RuntimeExecutionException;

import app.groupmessage.ForwardGroupFragment2;
import app.groupmessage.GroupMessageListFragment;
import app.groupmessage.MessagingFragment;

import app.loading.PaymentLock;

import support.PanelCallback;
import tasks.TaskHolder;
import app.ui.ToolbarCallback;

import queue.ListenerQueue;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Callable;

import widgets.DrawableStateView;

import measurement.AppContext;
import measurement.BackgroundEvent;
import measurement.ConfigContext;
import measurement.UploadService;
import measurement.FlagRegistry;
import measurement.PersistedValues;
import measurement.MeasurementLogger;
import measurement.ProtoUtils;
import measurement.EngagementCollector;
import measurement.ServiceListener;
import measurement.SessionTracker;
import measurement.ScreenParams;
import measurement.TaskScheduler;
import measurement.UploadAlarm;
import measurement.UploadClient;
import measurement.UploadDatabase;
import measurement.UploadValidator;

import reports.ReportStore;
import reports.ReportFileFilter;

import dispatch.TaskExecutor;
import app.dispatch2.TaskRunnable;


import disposables.DisposableHandle;

import observers.DisposeTask;

import drawer.DrawerDragCallback;
import drawer.DrawerLayoutParams;

import dragging.DragHelper;

import payment.PaymentAppChecker;

import helpers.ActivityHelper;

import tasks.CancelListener;
import tasks.ContinuationListener;
import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.TaskExecutors;
import tasks.TaskImpl;

import threads.ThreadMarker;

import ipc.ClientRecord;

import push.DeviceInfoTask;

import filters.SessionFileFilter;

import holders.ComponentHolder;

import androidx.appcompat.view.menu.MenuBuilder;

/** Runs one of several small deferred actions, chosen by the mode. */
public final class EPOSTaskRunnable implements Runnable {
    /**
     * Selects the branch of run(). It never changes after construction, so an instance always
     * performs the same action.
     */
    public final int mode;
    /**
     * Cast to a different type in each branch, so the caller must pair each mode with the matching
     * object, e.g. an UploadAlarm for mode 20 or a View for mode 14.
     */
    public final Object target;

    // The second object is not used
    public EPOSTaskRunnable(int mode, Object target, Object unused) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Every branch returns right after its action, so no case falls through into the next. The
     * locals declared first are shared by several branches.
     */
    @Override
    public final void run() {
        // This is Android's Gravity.LEFT value. Case 12 uses it, together with 5 for
        // Gravity.RIGHT, to pick the drawer opposite the touched edge.
        int leftGravity = 3;
        // Loop counter shared by cases 26 and 12. Only one case runs per call, so it always starts
        // at zero there.
        int index = 0;
        // Only case 21 clears this, and only when the engagement flag is off.
        boolean reportEngagement = true;
        Object obj = this.target;
        switch (this.mode) {
            case 20:
                ((UploadAlarm) obj).service.processQueue();
                return;
            case 21: {
                BackgroundEvent event = (BackgroundEvent) obj;
                ComponentHolder holder = event.holder;
                ((SessionTracker) holder.component).checkOnWorkerThread();
                SessionTracker tracker = (SessionTracker) holder.component;
                tracker.getLogger().debug.log("Application going to the background");
                AppContext appContext = (AppContext) tracker.appContext;
                // The wentToBackground preference is set only when the background flag is enabled;
                // otherwise it keeps its previous value.
                if (appContext.config.isEnabled(null, FlagRegistry.backgroundFlag)) {
                    tracker.getPreferences().wentToBackground.set(true);
                }
                // The bundle is built even when tracking is disabled. In that case the _ab event
                // below is logged with an empty bundle.
                Bundle bundle = new Bundle();
                if (!appContext.config.isTrackingDisabled()) {
                    long timestamp = event.timestamp;
                    EngagementTracker engagementTracker = tracker.engagementTracker;
                    ((EngagementCollector) engagementTracker.collector).collect();
                    if (appContext.config.isEnabled(null, FlagRegistry.engagementFlag)) {
                        // Engagement time is the gap since the last recorded event. With
                        // lastEventTime 1000 and timestamp 4500, _et is 3500, and lastEventTime
                        // moves to 4500 so the next interval starts here.
                        long elapsed = timestamp - engagementTracker.lastEventTime;
                        engagementTracker.lastEventTime = timestamp;
                        bundle.putLong("_et", elapsed);
                        ScreenParams.putScreenInfo(tracker.getScreenService().getCurrentScreen(true), bundle, true);
                    } else {
                        // With the flag off, no _et or screen info is added and lastEventTime is
                        // left as it was. recordEngagement then gets false as its second argument.
                        reportEngagement = false;
                    }
                    engagementTracker.recordEngagement(false, reportEngagement, timestamp);
                }
                // The event is stamped with eventTime, while the engagement gap above used
                // timestamp.
                tracker.getEventLogger().logEvent(event.eventTime, bundle, "auto", "_ab");
                return;
            }
            case 22: {
                UploadService uploadService = (UploadService) obj;
                AppContext appContext = uploadService.app;
                TaskScheduler taskScheduler = appContext.scheduler;
                // This must run on the scheduler's worker thread. Each component below is
                // initialized before it is stored on uploadService, in this order.
                AppContext.checkInitialized(taskScheduler);
                taskScheduler.checkOnWorkerThread();
                UploadDatabase uploadDatabase = new UploadDatabase(uploadService);
                uploadDatabase.initialize();
                uploadService.database = uploadDatabase;
                ServiceListener serviceListener = uploadService.listener;
                appContext.config.listener = serviceListener;
                UploadValidator uploadValidator = new UploadValidator(uploadService);
                uploadValidator.initialize();
                uploadService.validator = uploadValidator;
                ConfigContext configContext = new ConfigContext(uploadService);
                configContext.initialize();
                uploadService.config = configContext;
                ProtoUtils protoUtils = new ProtoUtils(uploadService, 1);
                protoUtils.initialize();
                uploadService.protoUtils = protoUtils;
                UploadClient uploadClient = new UploadClient(uploadService);
                uploadClient.initialize();
                uploadService.client = uploadClient;
                uploadService.alarm = new UploadAlarm(uploadService);
                // A count mismatch is only logged. Setup continues, and initialized is still set
                // to true below.
                if (uploadService.initializedCount != uploadService.expectedCount) {
                    MeasurementLogger measurementLogger = appContext.logger;
                    AppContext.checkInitialized(measurementLogger);
                    measurementLogger.error.log("Not all upload components initialized", uploadService.initializedCount, uploadService.expectedCount);
                }
                uploadService.initialized = true;
                // The app and scheduler are read again from uploadService, and the worker-thread
                // check is repeated before the store is prepared.
                AppContext currentApp = uploadService.app;
                TaskScheduler currentScheduler = currentApp.scheduler;
                AppContext.checkInitialized(currentScheduler);
                currentScheduler.checkOnWorkerThread();
                uploadService.getStore().prepare();
                PersistedValues persistedValues = currentApp.persistedValues;
                AppContext.checkNotNull(persistedValues);
                LongPref firstOpenTime = persistedValues.firstOpenTime;
                // Only when get() returns 0 is the current wall-clock time passed to set(), so an
                // existing nonzero value is kept.
                if (firstOpenTime.get() == 0L) {
                    // getClass() throws NullPointerException if the clock is null. The stored
                    // value itself comes from System.currentTimeMillis().
                    currentApp.clock.getClass();
                    firstOpenTime.set(System.currentTimeMillis());
                }
                // The queue is drained only after the service is marked initialized and its store
                // is prepared.
                uploadService.processQueue();
                return;
            }
            case 23:
                try {
                    // Any exception from the check goes to reportException instead of propagating,
                    // so the thread running this does not die from it.
                    PaymentAppChecker.runCheck((PaymentAppChecker) obj);
                } catch (Exception e) {
                    ActivityHelper.reportException(e);
                }
                return;
            case 24: {
                ContinuationListener listener = (ContinuationListener) obj;
                TaskImpl continuationTask;
                try {
                    // The continuation is called on this thread and must return another task. That
                    // task's outcome is then forwarded to the same listener.
                    continuationTask = (TaskImpl) ((Callable) ((TaskHolder) listener.continuationHolder).value).call();
                } catch (RuntimeExecutionException e) {
                    // The wrapper is unwrapped when its cause is an Exception. An Error or a null
                    // cause leaves the wrapper itself as the result task's exception.
                    if (e.getCause() instanceof Exception) {
                        ((TaskImpl) listener.resultTask).setException((Exception) e.getCause());
                        return;
                    }
                    ((TaskImpl) listener.resultTask).setException(e);
                    return;
                } catch (Exception e) {
                    ((TaskImpl) listener.resultTask).setException(e);
                    return;
                }
                if (continuationTask == null) {
                    // A null continuation result fails the chain through onFailure with a
                    // NullPointerException, instead of throwing here.
                    listener.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    TaskExecutor executor = TaskExecutors.directExecutor;
                    // The same listener is registered three times, as success, failure and cancel
                    // listener, each on the direct executor, with a flush after each add.
                    ContinuationListener successListener = new ContinuationListener(executor, (SuccessListener) listener);
                    ListenerQueue listenerQueue = continuationTask.listeners;
                    listenerQueue.add(successListener);
                    continuationTask.flushListeners();
                    listenerQueue.add(new ContinuationListener(executor, (FailureListener) listener));
                    continuationTask.flushListeners();
                    listenerQueue.add(new ContinuationListener(executor, (CancelListener) listener));
                    continuationTask.flushListeners();
                }
                return;
            }
            case 25:
                ((ThreadLocal) ((ThreadMarker) obj).flag).set(Boolean.TRUE);
                return;
            case 26: {
                ReportFileFilter fileFilter = new ReportFileFilter(3);
                ReportStore reportStore = (ReportStore) obj;
                File[] files = reportStore.listFiles(fileFilter);
                HashSet set = new HashSet<>();
                for (File file : files) {
                    Objects.toString(file);
                    // Each accepted file contributes the first 35 characters of its name as a key,
                    // and duplicate keys collapse in the set. A name shorter than 35 characters
                    // throws StringIndexOutOfBoundsException.
                    set.add(file.getName().substring(0, 35));
                }
                // The second listing runs only when some key was found, and deletes every file
                // SessionFileFilter accepts for those keys. A failed delete() is ignored and the
                // loop continues.
                if (!set.isEmpty()) {
                    File[] matchingFiles = reportStore.listFiles(new SessionFileFilter(4, set));
                    int length = matchingFiles.length;
                    for (; index < length; index++) {
                        File file = matchingFiles[index];
                        Objects.toString(file);
                        file.delete();
                    }
                }
                return;
            }
            case 27: {
                ClientRecord clientRecord = (ClientRecord) obj;
                // Removes the entry for the client's messenger binder from the service's clients
                // collection.
                clientRecord.service.clients.remove(((Messenger) clientRecord.client.messenger).getBinder());
                return;
            }
            case 28: {
                try {
                    // Blocks the running thread for 2 seconds before uploading. An interrupt only
                    // prints the stack trace, and the upload still goes ahead.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceInfoTask deviceInfoTask = (DeviceInfoTask) obj;
                HuaweiPushService.uploadDeviceInfo(deviceInfoTask.context, deviceInfoTask.token, deviceInfoTask.userId);
                return;
            }
            case 0: {
                String logTag = MyApplication.logTag;
                ((EPOSFragment) ((TaskRunnable) obj).target).refreshRecords();
                return;
            }
            case 1:
                ((EPOSFragment) ((ActionReceiver) obj).owner).refreshRecords();
                return;
            case 2: {
                HomeworkPagerFragment homeworkPagerFragment = (HomeworkPagerFragment) ((FocusChangeHandler) obj).target;
                // Modes 2, 5 and 8 hide the soft keyboard for whatever view currently has focus in
                // the fragment's activity.
                UiUtils.hideKeyboard(homeworkPagerFragment.getActivity(), homeworkPagerFragment.getActivity().getCurrentFocus());
                return;
            }
            case 3:
                ((ImailFragment) obj).webView.scrollTo(0, 0);
                return;
            case 4:
                ((ToPayFragment) ((ActionReceiver) obj).owner).refreshPaymentStatus(true);
                return;
            case 5: {
                EPaymentFragment ePaymentFragment = (EPaymentFragment) ((FocusChangeHandler) obj).target;
                UiUtils.hideKeyboard(ePaymentFragment.getActivity(), ePaymentFragment.getActivity().getCurrentFocus());
                return;
            }
            case 6: {
                com.bumptech.glide.LifecycleRequestManager requestManager = (com.bumptech.glide.LifecycleRequestManager) obj;
                // Registers the request manager as a listener on its own lifecycle.
                requestManager.lifecycle.addListener(requestManager);
                return;
            }
            case 7:
                ((DragHelper) obj).setDragState(0);
                return;
            case 8: {
                GroupMessageListFragment groupMessageListFragment = (GroupMessageListFragment) ((FocusChangeHandler) obj).target;
                UiUtils.hideKeyboard(groupMessageListFragment.getActivity(), groupMessageListFragment.getActivity().getCurrentFocus());
                return;
            }
            case 9: {
                GroupMessageListFragment groupMessageListFragment2 = (GroupMessageListFragment) ((BackgroundTask) obj).target;
                Intent intent = groupMessageListFragment2.pendingIntent;
                // Only a waiting intent is launched, with request code 6, and receiveMessage is
                // then cleared. With no intent, nothing changes.
                if (intent != null) {
                    groupMessageListFragment2.startActivityForResult(intent, 6);
                    ((GroupMessageListFragment) ((BackgroundTask) obj).target).receiveMessage = false;
                    return;
                }
                return;
            }
            case 10: {
                ForwardGroupFragment2 forwardGroupFragment2 = (ForwardGroupFragment2) ((FocusChangeHandler) obj).target;
                View currentFocus = forwardGroupFragment2.getActivity().getCurrentFocus();
                // The keyboard is shown only when some view holds focus. "input_method" is the
                // Context.INPUT_METHOD_SERVICE name.
                if (currentFocus != null) {
                    ((InputMethodManager) forwardGroupFragment2.getActivity().getSystemService("input_method")).showSoftInput(currentFocus, 0);
                    return;
                }
                return;
            }
            case 11:
                ((MessagingFragment) ((BackgroundTask) obj).target).messageAdapter.notifyDataSetChanged();
                return;
            case 12: {
                // Peeks the drawer at the touched edge, closes the other one and cancels child touches
                DrawerDragCallback callback = (DrawerDragCallback) obj;
                int edgeSize = callback.dragHelper.edgeSize;
                int gravity = callback.gravity;
                boolean leftEdge = gravity == 3;
                DrawerLayout drawerLayout = callback.drawerLayout;
                View view;
                int childLeft;
                if (leftEdge) {
                    view = drawerLayout.f(3);
                    // On the left edge the drawer is placed so only edgeSize pixels show. For
                    // example, width 300 and edgeSize 20 give childLeft -280.
                    childLeft = (view != null ? -view.getWidth() : 0) + edgeSize;
                } else {
                    view = drawerLayout.f(5);
                    // On the right edge the drawer's left side sits edgeSize pixels inside the
                    // layout's width, e.g. 1080 - 20 = 1060.
                    childLeft = drawerLayout.getWidth() - edgeSize;
                }
                // It slides only when the drawer is still further out than the peek position and
                // drawerLayout.i(view) returns 0; otherwise nothing happens.
                if (view != null && (leftEdge && view.getLeft() < childLeft || !leftEdge && view.getLeft() > childLeft)
                        && drawerLayout.i(view) == 0) {
                    DrawerLayoutParams layoutParams = (DrawerLayoutParams) view.getLayoutParams();
                    callback.dragHelper.smoothSlideViewTo(view, childLeft, view.getTop());
                    layoutParams.isPeeking = true;
                    drawerLayout.invalidate();
                    // This is the opposite side's gravity: 5 when the left edge was touched, else
                    // 3.
                    View otherDrawer = drawerLayout.f(gravity == 3 ? 5 : leftGravity);
                    if (otherDrawer != null) {
                        drawerLayout.c(otherDrawer, true);
                    }
                    // Children get the cancel only while r is false, and r is then set true, so a
                    // later run with r still true skips this.
                    if (!drawerLayout.r) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Action 3 is MotionEvent.ACTION_CANCEL. The one event goes to each child
                        // in order and is recycled once all have received it.
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        while (index < childCount) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent);
                            index++;
                        }
                        cancelEvent.recycle();
                        drawerLayout.r = true;
                    }
                }
                return;
            }
            case 13:
                ((PaymentLock) obj).activity.finish();
                return;
            case 14:
                ((View) obj).setEnabled(true);
                return;
            case 15: {
                ToolbarCallback toolbarCallback = (ToolbarCallback) obj;
                PanelCallback windowCallback = toolbarCallback.windowCallback;
                Menu panelMenu = toolbarCallback.getMenu();
                // Only a MenuBuilder can pause item-change dispatch; any other Menu is rebuilt
                // without the pause.
                MenuBuilder menuBuilder = panelMenu instanceof MenuBuilder ? (MenuBuilder) panelMenu : null;
                if (menuBuilder != null) {
                    menuBuilder.stopDispatchingItemsChanged();
                }
                try {
                    panelMenu.clear();
                    // If the callback declines to create or prepare the panel, the menu is cleared
                    // again so no partly built items remain. The finally block resumes dispatch on
                    // every exit path, including an exception.
                    if (!windowCallback.onCreatePanelMenu(0, panelMenu) || !windowCallback.onPreparePanel(0, null, panelMenu)) {
                        panelMenu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.startDispatchingItemsChanged();
                    }
                }
            }
            case 16:
                ((PullToRefreshBase) obj).requestLayout();
                return;
            case 17:
                ((DisposableHandle) ((DisposeTask) obj).disposable).dispose();
                return;
            case 18: {
                DrawableStateView stateView = (DrawableStateView) obj;
                // stateRunnable is cleared before drawableStateChanged() runs, so that call sees
                // it as null.
                stateView.stateRunnable = null;
                stateView.drawableStateChanged();
                return;
            }
            case 19:
                ((Toolbar) obj).showOverflowMenu();
                return;
            // Any unlisted mode repeats mode 28: a 2-second wait, then the device info upload.
            default: {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceInfoTask deviceInfoTask = (DeviceInfoTask) obj;
                HuaweiPushService.uploadDeviceInfo(deviceInfoTask.context, deviceInfoTask.token, deviceInfoTask.userId);
                return;
            }
        }
    }

    /**
     * Gives the same result as the first constructor, with the arguments in the opposite order.
     */
    public EPOSTaskRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Always builds a mode 20 runnable for the alarm; the boolean is ignored.
     */
    public EPOSTaskRunnable(UploadAlarm alarm, boolean unused) {
        this.mode = 20;
        this.target = alarm;
    }
}
