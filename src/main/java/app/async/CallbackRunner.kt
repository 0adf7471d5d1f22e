/*
 * Wraps one deferred action in a Runnable: three untyped slots plus a kind number, where run()
 * casts the slots to the types that kind expects and performs that action once. The actions cover
 * handing a session callback to a media session service, syncing a SurfaceView's surface,
 * reporting task failures, ending a fragment view transition, notifying download observers,
 * showing a reader highlight palette, reading a WebView's document address, starting a font loader
 * on an executor, and delivering HTTP responses or failures. Slot contents must match the kind,
 * because each branch uses unchecked `as` casts that throw ClassCastException on a mismatch.
 */
package app.async

import android.graphics.Rect
import android.os.RemoteException
import android.util.Pair
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.E0_2
import androidx.fragment.app.J0_2
import androidx.fragment.app.f_2
import androidx.fragment.app.p_2
import androidx.fragment.app.y0_2
import androidx.media3.common.O_2
import androidx.media3.exoplayer.J_2
import androidx.media3.exoplayer.S_2
import androidx.media3.session.MediaSessionService
import app.cache.ImageCache
import app.callback.ImageSelectCallback
import app.check.CheckUtil
import app.collect.ItemSource
import app.collect.ListUtils
import app.common.SurfaceTransactions
import app.download.DownloadEntry
import app.fontload.FontLoader
import app.fontload.LoadCallback
import app.fontload.RequestFontLoader
import app.holder.DownloadHolder
import app.http.ApiRequest
import app.http.ApiResponse
import app.http.RequestHandler
import app.service.ServiceRegistrarInitializer
import app.invalidate.SurfaceInvalidator
import app.loader.TaskListener
import app.loader.TaskResult
import app.media.MediaPeriodKey
import app.page.PageToGoCallback
import app.reason.UpdateReason
import app.groupmessage.ChatSocket
import app.startup.InitCallback
import app.store.SqliteStore
import app.surface.DismissRunnable
import app.surface.SurfaceSyncs
import app.task2.TaskHolder
import app.util.AddHighlightsContinuation
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import hk.obnelor.elibraryplusreader.presentation.reader.ResultCallback
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor

/**
 * The kind picks the branch in run(). Kinds 0 through 12 have their own branches, and every other
 * value, such as 13 or -1, falls to the final HTTP failure branch.
 */
class CallbackRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Runnable {

    /**
     * Fixes kind 0, so the slots hold the content item, session callback and chat socket in that
     * order.
     */
    constructor(first: ContentItem, second: SessionCallback, third: ChatSocket, fourth: UploadCallback, flag: Boolean) : this(
        first,
        second,
        third,
        0
    )

    /**
     * Fixes kind 8, so run() sends the list and reason to the holder's observers.
     */
    constructor(first: DownloadHolder, second: List<*>, third: UpdateReason, fourth: DownloadEntry) : this(
        first,
        second,
        third,
        8
    )

    // Dispatches on the task kind chosen at construction.
    override fun run() {
        when (kind) {
            0 -> {
                val chat = third as ChatSocket
                val item = first as ContentItem
                val sessions = item.sessions
                val callback = second as SessionCallback
                // The callback leaves the item's sessions before the service is looked up, so it
                // is removed even when no service exists or the request fails.
                sessions.remove(callback)
                try {
                    // A null service skips the request, but the finally block still finishes the
                    // callback.
                    val service = item.serviceRef.get() as MediaSessionService?
                    if (service != null) {
                        val request = ReprintRequestBuilder(chat, ImageSaveCallback(callback))
                        try {
                            service.d(request)
                        } catch (e: Exception) {
                            // A service failure is only logged and does not stop the finally
                            // block.
                            CheckUtil.warn("Failed to add a session to session service", e)
                        }
                    }
                } finally {
                    // finish() runs on every path through this branch, and a RemoteException it
                    // throws is swallowed.
                    try {
                        callback.finish()
                    } catch (ignored: RemoteException) {
                    }
                }
            }
            1 -> {
                val callback = first as ImageSelectCallback
                val view = second as SurfaceView
                val surfaceControl = view.rootSurfaceControl
                // With no root surface control nothing happens, and callback.syncGroup keeps its
                // earlier value.
                if (surfaceControl != null) {
                    val syncGroup = SurfaceSyncs.create()
                    callback.syncGroup = syncGroup
                    // The invalidator runs only after the surface control has joined the new
                    // group, and the draw transaction is applied after that.
                    CheckUtil.check(syncGroup.add(surfaceControl, DismissRunnable(0)))
                    (third as SurfaceInvalidator).run()
                    AddHighlightsContinuation.applyOnDraw(surfaceControl, SurfaceTransactions.create())
                }
            }
            2 -> {
                val result = first as TaskResult
                val listener = second as TaskListener
                // The exception slot may be null, and it is passed on unchanged with the result's
                // code and value.
                val exception = third as Exception?
                listener.onError(result.code, result.value, exception)
            }
            3 -> {
                val container = first as ViewGroup
                val child = second as View
                val state = third as f_2
                // The child's transition is ended before the state is handed on.
                container.endViewTransition(child)
                state.c.a.c(state)
            }
            4 -> {
                val firstRecord = first as J0_2
                val inFragment = firstRecord.c
                val secondRecord = second as J0_2
                val outFragment = secondRecord.c
                val holder = third as p_2
                // On pop the outgoing fragment's enter callback is told that the shared elements
                // ended (their names and views), otherwise the incoming one's.
                val isPop = holder.o
                val sharedElements = holder.n
                y0_2.a
                (if (isPop) outFragment.enterTransitionCallback else inFragment.enterTransitionCallback)
                    ?.onSharedElementEnd(ArrayList(sharedElements.keys), ArrayList(sharedElements.values), null)
            }
            5 -> {
                val rect = third as Rect
                val view = second as View
                E0_2.j(rect, view)
            }
            6 -> {
                val fragment = first as J_2
                val items = (second as ItemSource).items()
                val holder = fragment.c
                // A null state throws NullPointerException before the cache is touched.
                val state = holder.state!!
                val cache = holder.cache as ImageCache
                cache.images = ListUtils.copy(items)
                // When the item list is empty, first and second keep their previous values and
                // only images is replaced.
                if (!items.isEmpty()) {
                    cache.first = items[0] as MediaPeriodKey?
                    cache.second = third as MediaPeriodKey
                }
                // The result is computed only while it is null, so later runs keep the first
                // result and only call update.
                if (cache.result == null) {
                    cache.result = ImageCache.computeResult(
                        state,
                        cache.images as ListUtils,
                        cache.first as MediaPeriodKey?,
                        cache.window as O_2?
                    )
                }
                cache.update(state.S())
            }
            7 -> {
                val holder = first as S_2
                val taskHolder = holder.b.i as TaskHolder
                val pair = second as Pair<*, *>
                // A null pair.first throws here, while the id may be null.
                val type = pair.first as Int
                val id = pair.second as MediaPeriodKey?
                val exception = third as Exception?
                taskHolder.onFailure(type, id, exception)
            }
            8 -> {
                val holder = first as DownloadHolder
                val books = second as List<*>
                val reason = third as UpdateReason
                // Observers are called while the lock on the observers collection is held, so code
                // that locks the same collection waits until every observer has been notified.
                synchronized(holder.observers) {
                    for (observer in holder.observers) observer.onChanged(books, reason)
                }
            }
            9 -> {
                val fragment = first as ReaderFragment
                fragment.showHighlightPalette(second as Rect, third as String)
            }
            10 -> {
                val callback = ResultCallback(0, second as PageToGoCallback, third as String)
                val webView = first as WebView
                webView.evaluateJavascript(
                    "(function() {\n    return { docHref: document.location.href.replace(/\"/g, '\\\\\"') };\n})()",
                    callback
                )
            }
            11 -> {
                val job = first as ServiceRegistrarInitializer
                val init = second as InitCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val service = com.google.common.util.concurrent.d_2.b(job.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val impl = service.loader as FontLoader
                    // If the loader is not a RequestFontLoader, the cast throws and the catch
                    // reports the failure.
                    val loader = impl as RequestFontLoader
                    synchronized(loader.lock) {
                        // The executor is set under the loader's lock before load starts.
                        loader.executor = executor
                    }
                    (service.loader as FontLoader).load(LoadCallback(init, executor))
                } catch (t: Throwable) {
                    // Any failure in the try block, including the casts, reports to init and then
                    // shuts down the executor passed in.
                    init.fail(t)
                    executor.shutdown()
                }
            }
            12 -> {
                val request = (first as SqliteStore).executor as ApiRequest
                val canceled = request.call.isCanceled()
                val handler = second as RequestHandler
                // When the call was canceled, the response in the third slot is ignored and a
                // "Canceled" IOException is reported instead.
                if (canceled) {
                    handler.onFailure(request, IOException("Canceled"))
                } else {
                    handler.onResponse(request, third as ApiResponse)
                }
            }
            else -> {
                val request = (first as SqliteStore).executor as ApiRequest
                val handler = second as RequestHandler
                val exception = third as Throwable
                // Reached for every kind other than 0 through 12.
                handler.onFailure(request, exception)
            }
        }
    }
}
