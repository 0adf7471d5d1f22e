/*
 * Runs one of many unrelated background or UI tasks, chosen by the integer type fixed at
 * construction, with the three Object fields action, data and target holding that task's inputs
 * and cast in run() to the classes the chosen case expects. The tasks cover Realm listener
 * cleanup, a zip download, posting a Callable's result to a Handler, activity launches, Volley
 * response delivery, measurement work (install referrer campaigns, default event parameters, user
 * and conditional properties, app instance ids), HTTP fetches, and an app bar fling. Cases 18 and
 * 19 share the consent and service logic for fetching an app instance id. Case 19 signals waiters
 * through the AtomicReference's monitor, while case 18 reports through a result handler. The
 * default case reposts itself on each animation frame until its scroller stops.
 */
package app.task;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import app.background.DialogClickListener;
import app.background.ViewUtils;



import app.groupmessage.DisagreeListener;
import app.groupmessage.KeyDismissListener;

import app.core2.AppContext;
import app.core2.AppInfo;
import app.core2.AppMeasurementHost;
import app.core2.ConditionalProperty;
import app.core2.EventNameFormatter;
import app.core2.EventParams;
import app.core2.EventProcessor;
import app.core2.EventSender;
import app.core2.EventStore;
import app.core2.FetchDeviceContinuation;
import app.core2.FlagCache;
import app.core2.FlagRegistry;
import app.core2.HttpFetcher;
import app.core2.IPaymentService;
import app.core2.IdentityTracker;
import app.core2.InstallReferrerConnection;
import app.core2.JobFinisher;
import app.core2.LogAppId;
import app.core2.MeasurementLogger;
import app.core2.MeasurementUtils;
import app.core2.PendingEvent;
import app.core2.PersistedConfig;
import app.core2.ProtoUtils;
import app.core2.ReaderFragment;
import app.core2.ResponseCallback;
import app.core2.TaskScheduler;
import app.core2.UserProperty;

import app.shared.TaggedHandler;


import app.view.tree.TreeUtils;
import app.view.tree.TreeView;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

import availability.ServiceAvailability;


import queue.QueuedItem;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.stats.ConnectionTracker;


import events.ResponseEvent;


import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import payment.PayCallback;

import paysupport.ActivityLaunchTask;

import stats.StatsRecorder;

import sync.TransferJob;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.OverScroller;

import com.android.volley.RequestAccess;
import com.google.android.material.appbar.AppBarBehaviorAccess;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.google.android.gms.internal.measurement.IGetInstallReferrerServiceProxy;
import com.google.android.gms.internal.measurement.H2_2;
import com.google.android.gms.internal.measurement.EventBuilder;
import com.google.android.gms.internal.measurement.Event;
import com.google.android.gms.internal.measurement.EventParamBuilder;
import com.google.android.gms.internal.measurement.EventParam;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.IBundleReceiver;
import com.google.android.gms.internal.measurement.p2_2;
import com.google.android.gms.internal.measurement.s0_2;
import com.google.android.gms.internal.measurement.IGetInstallReferrerService;
import com.google.android.material.appbar.AppBarLayout;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each instance performs exactly one task, since type is final, but action, data and target are
 * public and mutable and are read only when run() executes, so assignments made between
 * construction and run() take effect.
 */
public final class TaskRunnable implements Runnable {
	/** Selects which task run() performs. */
	public final int type;
	/**
	 * First input. Its runtime class depends on type, for example a Realm in cases 0 and 1, an
	 * Intent in case 5, the URL in case 17 and the parent CoordinatorLayout in the default case; a
	 * mismatch raises ClassCastException inside run().
	 */
	public Object action;
	/**
	 * Second input, for example the listener to remove in cases 0 and 1, the Consumer in case 4,
	 * the lock object in case 5, the Response in case 6 or the app bar view in the default case.
	 */
	public Object data;
	/**
	 * Usually the object the task acts on or reports to, such as the Handler in case 4, the
	 * fetcher in case 17, the measurement host in cases 18 to 20, or the app bar behavior in the
	 * default case.
	 */
	public Object target;

	/**
	 * Selects case 4 with all fields null, so the caller must assign the Handler to target before
	 * run(); it is used outside any try, whereas a null action only yields a null result because
	 * the resulting exception is caught.
	 */
	public TaskRunnable() {
		this.type = 4;
	}

	/**
	 * Argument order is type, action, data, target; the next constructor takes target first and
	 * type last, so swapping the two constructors silently moves inputs into the wrong fields.
	 */
	public TaskRunnable(int type, Object action, Object data, Object target, boolean marker) {
		this.type = type;
		this.action = action;
		this.data = data;
		this.target = target;
	}

	public TaskRunnable(Object target, Object action, Object data, int type) {
		this.type = type;
		this.target = target;
		this.action = action;
		this.data = data;
	}

	/**
	 * Builds the case 16 task: a null current selects the keep-existing branch there, and value
	 * becomes the candidate id.
	 */
	public TaskRunnable(FetchDeviceContinuation continuation, String current, String value, String label, long timestamp) {
		this.type = 16;
		this.target = continuation;
		this.action = current;
		this.data = value;
	}

	/**
	 * The name must be non-empty; the precondition throws at construction, so a bad name fails
	 * before any request is scheduled. The URL and callback become action and data for case 17.
	 */
	public TaskRunnable(HttpFetcher fetcher, String name, URL url, ResponseCallback callback) {
		this.type = 17;
		this.target = fetcher;
		Preconditions.checkNotEmpty(name);
		this.action = url;
		this.data = callback;
	}

	/**
	 * Builds the case 7 task, which applies the state to the view before starting the animator.
	 */
	public TaskRunnable(View view, TreeView treeView, s0_2 state, ValueAnimator animator) {
		this.type = 7;
		this.action = view;
		this.data = state;
		this.target = animator;
	}

	/**
	 * Holds the AtomicReference's monitor for the whole lookup and notifies in finally, so a
	 * thread waiting on the reference wakes on every path: consent denial leaves it null, a
	 * missing service leaves it unchanged, and a RemoteException from getToken also leaves it
	 * unchanged because set never runs.
	 */
	private final void fetchAppInstanceId() {
		AtomicReference reference = (AtomicReference) this.action;
		AppMeasurementHost host = (AppMeasurementHost) this.target;
		// The monitor must be held for notify() in the finally block; calling notify without it
		// throws IllegalMonitorStateException.
		synchronized (reference) {
			try {
				p2_2.b();
				// Only "consent flag on and consent not granted" reaches the denial branch; with
				// the flag off, the id is fetched regardless of the stored consent.
				if (!((AppContext) host.appContext).flags.isEnabled(null, FlagRegistry.CONSENT_FLAG) || host.getSettings().getConsent().isGranted()) {
					IPaymentService service = host.userService;
					if (service == null) {
						host.getLogger().warn.log("Failed to get app instance id");
						return;
					}
					reference.set(service.getToken((ReaderFragment) this.data));
					String appInstanceId = (String) reference.get();
					if (appInstanceId != null) {
						host.getIdentityStore().setAppInstanceId(appInstanceId);
						host.getSettings().appInstanceId.set(appInstanceId);
					}
					// Called even when the service returned a null id, after both stored copies
					// were left untouched.
					host.refreshAppInstanceId();
					return;
				}
				// Denial clears the identity store, the settings copy and the reference, so a
				// waiting thread reads null rather than a stale id.
				host.getLogger().notice.log("Analytics storage consent denied; will not get app instance id");
				host.getIdentityStore().setAppInstanceId(null);
				host.getSettings().appInstanceId.set(null);
				reference.set(null);
			} catch (RemoteException e) {
				host.getLogger().warn.logValue(e, "Failed to get app instance id");
			} finally {
				reference.notify();
			}
		}
	}

	@Override
	public final void run() {
		// Every case returns, so there is no fall-through, and any type outside 0 to 22 runs the
		// default fling branch.
		switch (this.type) {
			// Removes the listener and closes the Realm only while it is still open, but onLoaded
			// is reported in both situations, so a closed Realm still completes the load callback.
			case 0: {
				io.realm.Realm realm = (io.realm.Realm) this.action;
				boolean closed = realm.isClosed();
				ResultsSubscription loader = (ResultsSubscription) this.target;
				if (!closed) {
					loader.listener.removeListener((ResultsListener) this.data);
					realm.close();
				}
				loader.holder.ref.get().onLoaded(loader.listener);
				return;
			}
			// Same steps as case 0, with the same casts on action, data and target.
			case 1: {
				io.realm.Realm realm = (io.realm.Realm) this.action;
				boolean closed = realm.isClosed();
				ResultsSubscription loader = (ResultsSubscription) this.target;
				if (!closed) {
					loader.listener.removeListener((ResultsListener) this.data);
					realm.close();
				}
				loader.holder.ref.get().onLoaded(loader.listener);
				return;
			}
			case 2: {
				((ImageViewTouchBase) this.target).setImageDrawable((Drawable) this.action, (Matrix) this.data, ImageViewTouchBase.ZOOM_INVALID, ImageViewTouchBase.ZOOM_INVALID);
				return;
			}
			// The directory comes from target and the download URL from action, and the file is
			// always written as downloading.zip inside that directory. Success is reported through
			// the handler in data, and any failure clears flag a on the handler's extra object.
			case 3: {
				String directory = (String) ((H2.b_2) this.target).f;
				File folder = new File(directory);
				if (folder.exists()) {
					M7.b_2.g(directory);
				}
				// mkdir runs unconditionally after the existence check; its boolean result is not
				// checked, so a failure shows up later when the output file cannot be opened.
				folder.mkdir();
				String url = ((B2.e_2) this.action).a;
				String path = ViewUtils.appendTwoStrings(new StringBuilder(), (String) ((H2.b_2) this.target).f, "/downloading.zip");
				TaggedHandler handler = (TaggedHandler) this.data;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.connect();
					// Only status 200 passes; any other code, for example 204 or 404, becomes an
					// IOException handled by the catch below like a network error.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("Server returned HTTP " + connection.getResponseCode());
					}
					connection.getContentLength();
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					// Both streams close even when read or write throws, and the exception then
					// reaches the outer catch.
					try (InputStream input = connection.getInputStream();
							FileOutputStream output = new FileOutputStream(file)) {
						// read returns the number of bytes filled, possibly fewer than 4096, so
						// only that many are written; -1 marks the end of the stream.
						byte[] buffer = new byte[4096];
						while (true) {
							int read = input.read(buffer);
							if (read == -1) {
								break;
							}
							output.write(buffer, 0, read);
						}
						// Runs inside the resource block, before the streams are closed.
						handler.onDownloadSuccess();
					}
				} catch (Throwable e) {
					// Catching Throwable means Errors, not only I/O failures, also end in the
					// failure flag instead of propagating.
					T2.g_2.d(e);
					((H2.b_2) handler.extra).a = false;
				}
				return;
			}
			// The Callable runs on the current thread and only the Consumer runs on the Handler's
			// thread; an Exception becomes a null result, but an Error propagates and nothing is
			// posted.
			case 4: {
				Object result = null;
				try {
					result = ((Callable) this.action).call();
				} catch (Exception e) {
					// a failed call delivers a null result
				}
				Consumer callback = (Consumer) this.data;
				// A separate effectively final copy is required for lambda capture because result
				// is reassigned inside the try.
				Object delivered = result;
				((Handler) this.target).post(() -> callback.accept(delivered));
				return;
			}
			// Prefers the task's activity and falls back to the context held in bizContext after
			// recording ErrActNull2; if both are null, no activity starts and nothing is reported.
			// Only the failure path writes a result and notifies.
			case 5: {
				try {
					ActivityLaunchTask task = (ActivityLaunchTask) this.target;
					Activity activity = task.activity;
					if (activity != null) {
						activity.startActivity((Intent) this.action);
					} else {
						StatsRecorder.recordEvent(task.bizContext, "biz", "ErrActNull2", "");
						Context context = ((ActivityLaunchTask) this.target).bizContext.context;
						if (context != null) {
							context.startActivity((Intent) this.action);
						}
					}
				} catch (Throwable e) {
					StatsRecorder.recordError(((ActivityLaunchTask) this.target).bizContext, "biz", "ErrActEx2", e);
					ActivityLaunchTask task = (ActivityLaunchTask) this.target;
					com.bumptech.glide.c_2.h(task.bizContext, task.activity, "startActivityEx");
					// data is the lock a waiting thread is expected to hold; it must be non-null,
					// since synchronizing on null throws NullPointerException inside this catch
					// block.
					synchronized (this.data) {
						try {
							((ActivityLaunchTask) this.target).result = "scheme_failed";
							this.data.notify();
						} catch (Throwable e1) {
							StatsRecorder.recordError(((ActivityLaunchTask) this.target).bizContext, "biz", "BSAResultEx", e1);
						}
					}
				}
				return;
			}
			// A request canceled before delivery is finished with a marker and gets neither
			// listener call nor the follow-up runnable; otherwise exactly one of deliverResponse
			// or the error listener runs, chosen by whether the response carries an error.
			case 6: {
				JsonObjectRequest request = (JsonObjectRequest) this.action;
				if (request.isCanceled()) {
					RequestAccess.finish(request, "canceled-at-delivery");
				} else {
					Response call = (Response) this.data;
					VolleyError error = call.error;
					if (error == null) {
						RequestAccess.deliverResponse(request, call.result);
					} else {
						Response.ErrorListener listener = request.getErrorListener();
						if (listener != null) {
							listener.onErrorResponse(error);
						}
					}
					// An intermediate response only gets a marker and leaves the request open for
					// a later delivery; any other response finishes it with "done".
					if (((Response) this.data).intermediate) {
						request.addMarker("intermediate-response");
					} else {
						RequestAccess.finish(request, "done");
					}
					// The optional follow-up in target runs after the request is finished or
					// marked, on the same thread.
					Runnable next = (Runnable) this.target;
					if (next != null) {
						next.run();
					}
				}
				return;
			}
			// The state is applied to the view before the animator starts, so the animation begins
			// from the updated view.
			case 7: {
				TreeUtils.update((View) this.action, (s0_2) this.data);
				((ValueAnimator) this.target).start();
				return;
			}
			case 8: {
				PayTask.a((PayTask) this.target, (PayCallback) this.action, (String) this.data);
				return;
			}
			// Builds a warning dialog on the activity held in action. Its button is handled by a
			// DialogClickListener given this runnable and 20, and key events go to a
			// KeyDismissListener.
			case 9: {
				DialogClickListener clickListener = new DialogClickListener(this, 20);
				H5PayActivity activity = (H5PayActivity) this.action;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				TextUtils.isEmpty(null);
				// The literal is non-empty, so the negative button is always added.
				if (!TextUtils.isEmpty("确定")) {
					builder.setNegativeButton("确定", clickListener);
				}
				builder.setTitle("安全警告");
				builder.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，请安装支付宝后重试。");
				Dialog dialog = builder.create();
				// Touches outside the dialog do not dismiss it; only the button or the key
				// listener can close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnKeyListener(new KeyDismissListener(1));
				// show() can throw when the activity's window is no longer valid; the failure is
				// logged under a tag and run() still returns normally.
				try {
					dialog.show();
				} catch (Throwable e) {
					T2.g_2.c("mspl", "showDialog ");
					StringWriter writer = new StringWriter();
					e.printStackTrace(new PrintWriter(writer));
					writer.toString();
				}
				return;
			}
			case 10: {
				// Reads the install referrer from the bound service and logs it as a campaign event
				InstallReferrerConnection connection = (InstallReferrerConnection) this.target;
				DisagreeListener owner = connection.owner;
				AppContext serviceContext = (AppContext) owner.host;
				TaskScheduler serviceScheduler = serviceContext.scheduler;
				AppContext.ensureInitialized(serviceScheduler);
				serviceScheduler.checkCallerThread();
				IGetInstallReferrerService service = (IGetInstallReferrerService) this.action;
				MeasurementLogger serviceLogger = serviceContext.logger;
				Bundle request = new Bundle();
				request.putString("package_name", connection.packageName);
				Bundle response;
				try {
					// Performs the binder call directly: write the interface token, write the
					// request bundle, transact code 1, read any remote exception, then unmarshal a
					// Bundle from the reply.
					com.google.android.gms.internal.measurement.BaseProxy binder = (IGetInstallReferrerServiceProxy) service;
					Parcel parcel = binder.obtainAndWriteInterfaceToken();
					com.google.android.gms.internal.measurement.Codecs.writeParcelable(parcel, request);
					Parcel reply = binder.transactAndReadException(parcel, 1);
					response = com.google.android.gms.internal.measurement.Codecs.createParcelable(reply, Bundle.CREATOR);
					reply.recycle();
					// A null reply and a thrown exception both leave response null, which skips
					// all campaign handling and goes straight to unbinding.
					if (response == null) {
						AppContext.ensureInitialized(serviceLogger);
						serviceLogger.warn.log("Install Referrer Service returned a null response");
						response = null;
					}
				} catch (Exception e) {
					AppContext.ensureInitialized(serviceLogger);
					String message = e.getMessage();
					serviceLogger.warn.logValue(message, "Exception occurred while retrieving the Install Referrer");
					response = null;
				}
				AppContext appContext = (AppContext) owner.host;
				TaskScheduler scheduler = appContext.scheduler;
				AppContext.ensureInitialized(scheduler);
				scheduler.checkCallerThread();
				if (response != null) {
					// Converts seconds to milliseconds, for example 12 becomes 12000; a missing
					// key gives 0, which is treated as an absent install timestamp.
					long installBegin = response.getLong("install_begin_timestamp_seconds", 0L) * 1000L;
					MeasurementLogger logger = appContext.logger;
					if (installBegin == 0L) {
						AppContext.ensureInitialized(logger);
						logger.alert.log("Service response is missing Install Referrer install timestamp");
					} else {
						String referrer = response.getString("install_referrer");
						if (referrer != null && !referrer.isEmpty()) {
							AppContext.ensureInitialized(logger);
							logger.info.logValue(referrer, "InstallReferrer API result");
							MeasurementUtils utils = appContext.utils;
							AppContext.ensureCreated(utils);
							// Prefixing "?" makes Uri.parse treat the referrer as a query string,
							// so "a=1&b=2" becomes "?a=1&b=2" and its pairs become bundle entries.
							// The referrer is non-empty here, so the concatenation branch is the
							// one taken.
							Bundle campaign = utils.parseUriParams(Uri.parse(referrer.length() != 0 ? "?".concat(referrer)
									: new String("?")));
							if (campaign == null) {
								AppContext.ensureInitialized(logger);
								logger.warn.log("No campaign params defined in Install Referrer result");
							} else {
								String medium = campaign.getString("medium");
								// A null, "(not set)" or "organic" medium, compared
								// case-insensitively, needs no click time; any other medium, for
								// example "cpc", must carry one or the campaign is dropped.
								if (medium != null && !"(not set)".equalsIgnoreCase(medium)
										&& !"organic".equalsIgnoreCase(medium)) {
									long clickTime = response.getLong("referrer_click_timestamp_seconds", 0L) * 1000L;
									if (clickTime == 0L) {
										AppContext.ensureInitialized(logger);
										logger.warn.log("Install Referrer is missing click timestamp for ad campaign");
										InstallReferrerConnection serviceConnection = (InstallReferrerConnection) this.data;
										ConnectionTracker.getInstance();
										// This early return unbinds data just as the end of the
										// case does, so both return paths release the connection.
										appContext.context.unbindService(serviceConnection);
										return;
									}
									campaign.putLong("click_timestamp", clickTime);
								}
								PersistedConfig config = appContext.config;
								AppContext.ensureCreated(config);
								// The install-begin time serves as the deduplication key: an equal
								// stored value means this install's campaign was already logged.
								if (installBegin == config.lastReferrerTimestamp.get()) {
									AppContext.ensureInitialized(logger);
									logger.info.log("Install Referrer campaign has already been logged");
								} else {
									H2_2.b.a();
									FlagCache referrerFlag = FlagRegistry.REFERRER_LOGGING_FLAG;
									// With the flag on and the app inactive, neither the timestamp
									// is saved nor the event sent, so a later run can still log
									// the campaign.
									if (!appContext.flags.isEnabled(null, referrerFlag) || appContext.isActive()) {
										AppContext.ensureCreated(config);
										config.lastReferrerTimestamp.set(installBegin);
										AppContext.ensureInitialized(logger);
										logger.info.logValue("referrer API",
												"Logging Install Referrer campaign from sdk with ");
										// The "_cis" value marks the event's origin; case 14 reads
										// it to decide whether a "_cmp" event is renamed.
										campaign.putString("_cis", "referrer API");
										EventSender sender = appContext.eventSender;
										AppContext.ensureRegistered(sender);
										sender.logEvent("auto", "_cmp", campaign);
									}
								}
							}
						} else {
							AppContext.ensureInitialized(logger);
							logger.warn.log("No referrer defined in Install Referrer response");
						}
					}
				}
				// Unbinds the connection held in data, not the one in target that supplied the
				// owner and package name.
				InstallReferrerConnection serviceConnection = (InstallReferrerConnection) this.data;
				ConnectionTracker.getInstance();
				appContext.context.unbindService(serviceConnection);
				return;
			}
			case 11: {
				// Stores the default event parameters for the app
				EventStore store = ((FetchDeviceContinuation) this.action).service.getStore();
				String appId = ((ReaderFragment) this.data).appId;
				store.checkCallerThread();
				store.assertReady();
				Preconditions.checkNotEmpty(appId);
				Preconditions.checkNotEmpty("dep");
				TextUtils.isEmpty("");
				Bundle source = (Bundle) this.target;
				EventParams params;
				// A null or empty source yields empty parameters; otherwise the loop edits a copy,
				// so the caller's bundle keeps its original entries.
				if (source != null && !source.isEmpty()) {
					Bundle bundle = new Bundle(source);
					// Keys are removed through the iterator, so the loop keeps going while invalid
					// entries are dropped.
					Iterator<String> iterator = bundle.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						AppContext appContext = store.appContext;
						if (key == null) {
							MeasurementLogger logger = appContext.logger;
							AppContext.ensureInitialized(logger);
							logger.warn.log("Param name can't be null");
							iterator.remove();
							continue;
						}
						MeasurementUtils utils = appContext.utils;
						AppContext.ensureCreated(utils);
						// A value that normalizes to null drops the key with an alert naming the
						// formatted parameter; otherwise putParam writes the normalized value back
						// under the same key.
						Object value = utils.normalizeParamValue(bundle.get(key), key);
						if (value == null) {
							MeasurementLogger logger = appContext.logger;
							AppContext.ensureInitialized(logger);
							EventNameFormatter formatter = appContext.formatter;
							AppContext.ensureCreated(formatter);
							String name = formatter.formatParamName(key);
							logger.alert.logValue(name, "Param value can't be null");
							iterator.remove();
							continue;
						}
						MeasurementUtils paramUtils = appContext.utils;
						AppContext.ensureCreated(paramUtils);
						paramUtils.putParam(key, bundle, value);
					}
					params = new EventParams(bundle);
				} else {
					Bundle bundle = new Bundle();
					params = new EventParams(bundle);
				}
				ProtoUtils protoUtils = store.getProtoUtils();
				EventBuilder builder = Event.newBuilder();
				// A builder that was already built copies its instance before the first mutation,
				// so a message produced earlier is not changed by the edits below.
				if (builder.isBuilt) {
					builder.copyOnWrite();
					builder.isBuilt = false;
				}
				// The timestamp is fixed at 0; only the parameter list matters in the stored blob.
				Event.setTimestampMillis(0L, (Event) builder.instance);
				BaseBundle paramBundle = params.bundle;
				for (String key : paramBundle.keySet()) {
					EventParamBuilder param = EventParam.newBuilder();
					param.setName(key);
					protoUtils.setParamValue(param, paramBundle.get(key));
					builder.addParams(param);
				}
				byte[] bytes = ((Event) builder.buildPartial()).toByteArray();
				MeasurementLogger logger = store.getLogger();
				String formattedAppId = store.getFormatter().formatAppId(appId);
				Integer size = bytes.length;
				logger.info.logValues("Saving default event parameters, appId, data size", formattedAppId, size);
				ContentValues values = new ContentValues();
				values.put("app_id", appId);
				values.put("parameters", bytes);
				try {
					// Insert-or-replace makes a row that clashes on a unique constraint get
					// overwritten instead of failing. A -1 return and an SQLiteException are both
					// only logged, so the caller never sees a storage failure.
					if (store.getDatabase().insertWithOnConflict("default_event_params", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
						store.getLogger().warn.logValue(MeasurementLogger.safeAppId(appId), "Failed to insert default event parameters (got -1). appId");
					}
				} catch (SQLiteException e) {
					MeasurementLogger errorLogger = store.getLogger();
					LogAppId loggedAppId = MeasurementLogger.safeAppId(appId);
					errorLogger.warn.logValues("Error storing default event parameters. appId", loggedAppId, e);
				}
				return;
			}
			case 12: {
				// The service is started before the property is read; a null value removes the
				// conditional property and any other value stores it.
				FetchDeviceContinuation continuation = (FetchDeviceContinuation) this.target;
				continuation.service.ensureStarted();
				ConditionalProperty property = (ConditionalProperty) this.action;
				Object value = property.userProperty.getValue();
				EventProcessor service = continuation.service;
				ReaderFragment app = (ReaderFragment) this.data;
				if (value == null) {
					service.removeConditionalProperty(property, app);
				} else {
					service.putConditionalProperty(property, app);
				}
				return;
			}
			case 13: {
				// Looks up the stored app record; a missing record or an empty app version drops
				// the event with only a trace log.
				FetchDeviceContinuation continuation = (FetchDeviceContinuation) this.target;
				continuation.service.ensureStarted();
				EventProcessor service = continuation.service;
				EventStore store = service.getStore();
				String appId = (String) this.data;
				AppInfo info = store.getAppInfo(appId);
				AppContext appContext = service.appContext;
				if (info != null && !TextUtils.isEmpty(info.getAppVersion())) {
					Boolean versionMatches = service.checkAppVersion(info);
					PendingEvent event = (PendingEvent) this.action;
					// A null result means the package could not be found. That case is logged
					// unless the event is "_ui", and the event is still stored; only an explicit
					// mismatch drops it.
					if (versionMatches == null) {
						if (!"_ui".equals(event.name)) {
							MeasurementLogger logger = appContext.logger;
							AppContext.ensureInitialized(logger);
							LogAppId loggedAppId = MeasurementLogger.safeAppId(appId);
							logger.alert.logValue(loggedAppId, "Could not find package. appId");
						}
					} else if (!versionMatches) {
						MeasurementLogger logger = appContext.logger;
						AppContext.ensureInitialized(logger);
						LogAppId loggedAppId = MeasurementLogger.safeAppId(appId);
						logger.warn.logValue(loggedAppId, "App version does not match; dropping event. appId");
						return;
					}
					String gmpAppId = info.getGmpAppId();
					String appVersion = info.getAppVersion();
					long appVersionCode = info.getAppVersionCode();
					String appStore = info.getAppStore();
					long gmpVersion = info.getGmpVersion();
					long devCertHash = info.getDevCertHash();
					boolean measurementEnabled = info.isMeasurementEnabled();
					String adMobAppId = info.getAdMobAppId();
					long dynamiteVersion = info.getDynamiteVersion();
					boolean adCollectionEnabled = info.isAdCollectionEnabled();
					boolean ssaidEnabled = info.isSsaidEnabled();
					String appInstanceId = info.getAppInstanceId();
					TaskScheduler scheduler = info.appContext.scheduler;
					AppContext.ensureInitialized(scheduler);
					scheduler.checkCallerThread();
					Boolean allowAdPersonalization = info.allowAdPersonalization;
					long configVersion = info.getConfigVersion();
					ArrayList safelistedEvents = info.getSafelistedEvents();
					e3_2.b();
					// The secondary id flag is checked for this app's id, whereas the consent flag
					// below is checked globally with null; consent is stored as "" when that flag
					// is off.
					String secondaryAppId = appContext.flags.isEnabled(info.getAppId(), FlagRegistry.SECONDARY_ID_FLAG) ? info.getSecondaryAppId() : null;
					p2_2.b();
					FlagCache consentFlag = FlagRegistry.CONSENT_STATE_FLAG;
					String consent = appContext.flags.isEnabled(null, consentFlag) ? service.getConsent(appId).serialize() : "";
					// The arguments are positional and must stay in the ReaderFragment
					// constructor's order; the literal null, false, 0L and 0 values fill positions
					// not taken from the stored record.
					service.storeEvent(event, new ReaderFragment(appId, gmpAppId, appVersion, appVersionCode, appStore,
							gmpVersion, devCertHash, null, measurementEnabled, false, adMobAppId, dynamiteVersion, 0L, 0,
							adCollectionEnabled, ssaidEnabled, false, appInstanceId, allowAdPersonalization, configVersion,
							safelistedEvents, secondaryAppId, consent));
				} else {
					MeasurementLogger logger = appContext.logger;
					AppContext.ensureInitialized(logger);
					logger.trace.logValue(appId, "No app data available; dropping event");
				}
				return;
			}
			case 14: {
				// Campaign events from the referrer may be renamed so they are filtered out
				FetchDeviceContinuation continuation = (FetchDeviceContinuation) this.target;
				PendingEvent event = (PendingEvent) this.action;
				boolean isCampaign = "_cmp".equals(event.name);
				ReaderFragment app = (ReaderFragment) this.data;
				// The event is renamed to "_cmpx" only when it is "_cmp", has non-empty params,
				// has "_cis" set to one of the two referrer origins, and the flag is on for this
				// app. The new event keeps the params, origin and timestamp.
				if (isCampaign) {
					EventParams params = event.params;
					if (params != null) {
						BaseBundle bundle = params.bundle;
						if (bundle.size() != 0) {
							String source = bundle.getString("_cis");
							if (!TextUtils.isEmpty(source)
									&& ("referrer broadcast".equals(source) || "referrer API".equals(source))) {
								EventProcessor service = continuation.service;
								if (service.appContext.flags.isEnabled(app.appId, FlagRegistry.CAMPAIGN_FILTER_FLAG)) {
									MeasurementLogger logger = service.getLogger();
									String description = event.toString();
									logger.debug.logValue(description, "Event has been filtered ");
									EventParams filteredParams = event.params;
									String origin = event.origin;
									long timestamp = event.timestamp;
									event = new PendingEvent("_cmpx", filteredParams, origin, timestamp);
								}
							}
						}
					}
				}
				// Every event is processed after the check, renamed or not.
				continuation.service.ensureStarted();
				continuation.service.processEvent(event, app);
				return;
			}
			case 15: {
				// Same pattern as case 12 for a plain user property: a null value removes it and
				// any other value stores it.
				FetchDeviceContinuation continuation = (FetchDeviceContinuation) this.target;
				continuation.service.ensureStarted();
				UserProperty property = (UserProperty) this.action;
				Object value = property.getValue();
				EventProcessor service = continuation.service;
				ReaderFragment app = (ReaderFragment) this.data;
				if (value == null) {
					service.removeUserProperty(property, app);
				} else {
					service.putUserProperty(property, app);
				}
				return;
			}
			case 16: {
				// tracker.lastId is read and written only under the tracker's lock.
				IdentityTracker tracker = ((FetchDeviceContinuation) this.target).service.appContext.identityTracker;
				AppContext.ensureRegistered(tracker);
				String value = (String) this.data;
				tracker.checkCallerThread();
				// With a null action, value is adopted only when no id is held or it equals the
				// current one: lastId "a" with value "b" stays "a", while a null lastId becomes
				// "b". With a non-null action, value always overwrites.
				if ((String) this.action == null) {
					synchronized (tracker) {
						String current = tracker.lastId;
						if (current == null || current.equals(value)) {
							tracker.lastId = value;
						}
					}
				} else {
					synchronized (tracker) {
						String current = tracker.lastId;
						if (current != null) {
							current.equals(value);
						}
						tracker.lastId = value;
					}
				}
				return;
			}
			// Every path posts exactly one ResponseEvent. An IOException is posted with the
			// exception and returns; status stays 0 and headers stay null if it occurred before
			// they were read. Any other Throwable posts an event with no error or body and is then
			// rethrown.
			case 17: {
				// Fetches the URL off the main thread and posts the result back
				HttpFetcher fetcher = (HttpFetcher) this.target;
				TaskScheduler scheduler = fetcher.appContext.scheduler;
				AppContext.ensureInitialized(scheduler);
				scheduler.checkBackgroundThread();
				int status = 0;
				Map<String, List<String>> headers = null;
				HttpURLConnection connection = null;
				byte[] body;
				try {
					connection = fetcher.openHttpConnection((URL) this.action);
					status = connection.getResponseCode();
					headers = connection.getHeaderFields();
					body = HttpFetcher.readAll(connection);
				} catch (IOException e) {
					if (connection != null) {
						connection.disconnect();
					}
					fetcher.getScheduler().post(new ResponseEvent(this, status, e, null, headers));
					return;
				} catch (Throwable e) {
					if (connection != null) {
						connection.disconnect();
					}
					fetcher.getScheduler().post(new ResponseEvent(this, status, null, null, headers));
					throw e;
				}
				// The connection is closed before the body is posted; the body was already read
				// fully into memory.
				connection.disconnect();
				fetcher.getScheduler().post(new ResponseEvent(this, status, null, body, headers));
				return;
			}
			// Uses the same consent and service logic as case 19, but here action holds the app
			// data and data holds the receiver; the finally block always answers the receiver,
			// with null on denial, a missing service or a RemoteException.
			case 18: {
				IBundleReceiver callback = (IBundleReceiver) this.data;
				AppMeasurementHost host = (AppMeasurementHost) this.target;
				String appInstanceId = null;
				try {
					p2_2.b();
					// Written in the negated form of case 19's test: only "flag on and consent not
					// granted" denies.
					if (((AppContext) host.appContext).flags.isEnabled(null, FlagRegistry.CONSENT_FLAG) && !host.getSettings().getConsent().isGranted()) {
						host.getLogger().notice.log("Analytics storage consent denied; will not get app instance id");
						host.getIdentityStore().setAppInstanceId(null);
						host.getSettings().appInstanceId.set(null);
					} else {
						IPaymentService service = host.userService;
						if (service == null) {
							host.getLogger().warn.log("Failed to get app instance id");
						} else {
							appInstanceId = service.getToken((ReaderFragment) this.action);
							if (appInstanceId != null) {
								host.getIdentityStore().setAppInstanceId(appInstanceId);
								host.getSettings().appInstanceId.set(appInstanceId);
							}
							host.refreshAppInstanceId();
						}
					}
				} catch (RemoteException e) {
					host.getLogger().warn.logValue(e, "Failed to get app instance id");
				} finally {
					host.getResultHandler().sendString(appInstanceId, callback);
				}
				return;
			}
			case 19:
				fetchAppInstanceId();
				return;
			case 20: {
				// Sends the default event parameter bundle from action together with the app data
				// from data. A missing service or a RemoteException is only logged, and the call
				// is not retried.
				AppMeasurementHost host = (AppMeasurementHost) this.target;
				IPaymentService service = host.userService;
				if (service == null) {
					host.getLogger().warn.log("Failed to send default event parameters to service");
				} else {
					try {
						service.submitParams((Bundle) this.action, (ReaderFragment) this.data);
					} catch (RemoteException e) {
						host.getLogger().warn.logValue(e, "Failed to send default event parameters to service");
					}
				}
				return;
			}
			case 21: {
				// Logs first, then finishes the job held in target through the listener's host.
				DisagreeListener listener = (DisagreeListener) this.action;
				((MeasurementLogger) this.data).info.log("AppMeasurementJobService processed last upload request.");
				((JobFinisher) listener.host).finish((JobParameters) this.target);
				return;
			}
			case 22:
				// When the service is unavailable, the queued item is not processed and nothing
				// else happens.
				if (ServiceAvailability.isAvailable((Context) this.action)) {
					((TransferJob) this.target).process((QueuedItem) this.data, true);
				}
				return;
			default: {
				// Continues a fling until the scroller stops, then settles the app bar
				View view = (View) this.data;
				// A null view or a missing scroller ends the fling without reposting.
				if (view != null) {
					AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) this.target;
					OverScroller scroller = AppBarBehaviorAccess.scroller(behavior);
					if (scroller != null) {
						boolean scrolling = scroller.computeScrollOffset();
						CoordinatorLayout parent = (CoordinatorLayout) this.action;
						// While the scroller still moves, the header offset follows its current Y
						// and the runnable reposts itself, giving one step per animation frame
						// until computeScrollOffset returns false.
						if (scrolling) {
							AppBarBehaviorAccess.setHeaderTopBottomOffset(behavior, parent, (AppBarLayout) view, scroller.getCurrY());
							view.postOnAnimation(this);
						} else {
							AppBarLayout layout = (AppBarLayout) view;
							// Snaps to the nearest child edge, then lifts the bar when lift-on-scroll
							// is on and the first scrolling child is scrolled.
							AppBarBehaviorAccess.onFlingFinished(behavior, parent, layout);
						}
					}
				}
				return;
			}
		}
	}
}
