/*
 * Runs one small job per instance, chosen by kind: codes 0 to 28 each have a branch, and any other
 * code falls to the last one. Each branch casts target and payload to the types it expects, so a
 * mismatched pair fails with ClassCastException when run() executes. The payment kinds 5, 24, 27
 * and the default call PayTask.pay on the current thread, then post a follow-up runnable to the UI
 * thread with this runnable as its target, so the follow-up reaches the fragment through
 * target.target. Other branches deliver results to callbacks, swap list state, feed a PDF view's
 * caches, write to a socket or release waiting threads, locking on objects held by their targets.
 */
package app.dispatch2

import K.LifecycleCallbacks
import K.RecreateHelper
import K4.PdfViewOwner
import J1.ListState
import J1.LoadRequest
import J1.ResultListener
import B5.CommitCallback
import N4.RenderedPart
import B2.BlockingTask
import B2.PayResult
import B2.SdkSettings
import Q2.ErrorRecord
import T.ValueConsumer
import T2.ErrorCallback
import T2.ErrorHolder
import V2.JsonRequest
import V2.RequestQueue
import W2.AudioChunk
import Z3.DefaultThreadFactory
import D7.CompletionListener
import D7.ResultCallback
import M0.AudioChunkSink
import K6.FontCallback
import N.TypefaceHolder
import app.payment.PaymentOptionsFragment
import app.tls.TlsSession
import app.groupmessage.DialogController
import reprint.card.ReprintCardLoader
import ba.logEvent
import com.alipay.sdk.app.PayTask
import com.ralravik.eclass.R
import com.ralravik.eclass.digitalchannels.BatchDownloadActivity
import com.ralravik.eclass.digitalchannels.ChannelEntry
import com.ralravik.eclass.enotice.ENoticeWebViewFragment
import com.ralravik.eclass.epos.EPOSFragment
import com.ralravik.eclass.epos.EPOSTaskRunnable
import com.ralravik.eclass.paymentByTng.ToPayFragment
import com.ralravik.eclass.paymentSIS.EPaymentSISFragment
import com.github.barteksc.pdfviewer.exception.PageRenderingException
import com.tonyodev.fetch2.Download
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.sleepbot.datetimepicker.time.RadialPickerLayout
import android.app.Application
import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.ConditionVariable
import android.os.StrictMode
import android.text.TextUtils
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import java.util.Collections
import java.util.PriorityQueue
import java.util.concurrent.Callable

// Runnable that picks one of several small tasks by its kind code
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    // Same as the primary constructor with the two objects given in reverse order
    constructor(kind: Int, payload: Any?, target: Any?, swapped: Boolean) : this(kind, target, payload)

    /**
     * Does all its work on whatever thread runs it; the pay branches block that thread until
     * PayTask.pay returns, so they belong on a background thread.
     */
    override fun run() {
        when (kind) {
            // Delivers the result while holding the holder's lock, so the call is serialized with
            // other code that locks the same object.
            0 -> synchronized((target as CallbackHolder).lock) {
                (target.listener as CompletionListener).onComplete(payload as TaskResult)
            }
            // Runs the result, then counts the latch down inside the same lock, so a thread
            // waiting on the latch resumes only after execute() has returned.
            1 -> synchronized((target as CallbackHolder).lock) {
                val awaiter = (target.listener as AwaitListener)
                (payload as TaskResult).execute()
                awaiter.latch.countDown()
            }
            // Same as kind 1 but calls executeAlt(); the latch is still released only after that
            // call returns.
            2 -> synchronized((target as CallbackHolder).lock) {
                val awaiter = (target.listener as AwaitListener)
                (payload as TaskResult).executeAlt()
                awaiter.latch.countDown()
            }
            // onSuccess is inside the try, so an exception thrown by the callback itself is also
            // routed to onFailure, and the callback can see both calls.
            3 -> {
                val callback = payload as ResultCallback
                try {
                    val result = (target as Callable<*>).call()
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onFailure(e)
                }
            }
            // Handles the UI-thread half of the kind 5 payment: the payload is the string PayTask
            // returned, and the target is the kind 5 runnable, whose target is the fragment.
            4 -> {
                val raw = payload as String
                var resultStr: String? = null

                if (!TextUtils.isEmpty(raw)) {
                    // Splits on ";" into fields such as "resultStatus=...", "result=..." and
                    // "memo=...", and takes only the status value.
                    val fields = raw.split(";")
                    for (field in fields) {
                        when {
                            // The "resultStatus" test must stay before the "result" test, because
                            // "resultStatus" also starts with "result" and would otherwise fall
                            // into the wrong branch.
                            field.startsWith("resultStatus") -> resultStr = PayResult.parseField(field, "resultStatus")
                            field.startsWith("result") -> PayResult.parseField(field, "result")
                            field.startsWith("memo") -> PayResult.parseField(field, "memo")
                        }
                    }
                }

                // A status equal to "9000" asks the fragment to query the payment; any other
                // status is shown in a message with the status code inserted into it.
                if (resultStr!! == "9000") {
                    ((target as TaskRunnable).target as PaymentOptionsFragment).queryReturnedPayment()
                } else {
                    ((target as TaskRunnable).target as PaymentOptionsFragment).showMessageDialog(
                        (target.target as PaymentOptionsFragment).app.getString(R.string.payment_not_success_with_code, resultStr)
                    )
                }
            }
            // Runs the blocking pay call for the payment options fragment, then hands its returned
            // string to a kind 4 runnable on the UI thread, passing itself as the target.
            5 -> {
                val fragment = target as PaymentOptionsFragment
                val pt = PayTask(fragment.activity)
                val extra = pt.pay(payload as String?, true)
                // Passes this as the target and the pay result as the payload, so kind 4 finds the
                // fragment one level down.
                fragment.activity!!.runOnUiThread(TaskRunnable(4, this, extra))
            }
            // Applies a loaded list only if the request is still current.
            6 -> {
                val req = target as LoadRequest
                val state = req.state as ListState

                // Example: state.generation 5 and req.generation 4 means a newer request exists,
                // so nothing is applied and neither the listener nor the commit callback is
                // called.
                if (state.generation == req.generation) {
                    state.list = req.newList
                    // Set after the list so the read-only wrapper covers the new list;
                    // Collections.unmodifiableList gives a view over it, not a copy.
                    state.readOnlyList = Collections.unmodifiableList(state.list)
                    (payload as ResultListener).onResult(state.updateCallback)
                    // Attaches the commit callback only after the listener has received the update
                    // callback.
                    state.attach(req.commitCallback as CommitCallback)
                }
            }
            // Stores the target as the owner of the lifecycle callbacks.
            7 -> {
                val callbacks = payload as LifecycleCallbacks
                callbacks.owner = target
            }
            // Unregisters the callbacks from the application, so they receive no further activity
            // lifecycle events.
            8 -> {
                val app = payload as Application
                app.unregisterActivityLifecycleCallbacks(target as LifecycleCallbacks)
            }
            // Recreates through RecreateHelper, preferring the four-argument entry that takes a
            // reason string and otherwise using the three-argument legacy one.
            9 -> {
                val act = target
                val arg = payload
                try {
                    val withReason = RecreateHelper.recreateWithReason
                    if (withReason != null) {
                        withReason.invoke(arg, act, false, "AppCompat recreation")
                    } else {
                        RecreateHelper.recreateLegacy!!.invoke(arg, act, false)
                    }
                } catch (e: RuntimeException) {
                    // Rethrow plain runtime exceptions with "Unable to stop" message
                    if (e.javaClass == RuntimeException::class.java &&
                        e.message != null &&
                        e.message!!.startsWith("Unable to stop")
                    ) {
                        // The class check is exact: an IllegalStateException with an "Unable to
                        // stop" message is a subclass and so is swallowed; only a plain
                        // RuntimeException with that message escapes.
                        throw e
                    }
                } catch (e: Throwable) {
                    // Any other failure is ignored
                }
            }
            // Takes a part rendered for the PDF view and stores it in one of two caches.
            10 -> {
                val pdfView = (target as PdfViewOwner).pdfView
                val part = payload as RenderedPart
                // Move the view from state 2 to state 3 once a part is rendered
                if (pdfView.b0 == 2) {
                    pdfView.b0 = 3
                    val callbacks = pdfView.q
                    val pageCount = pdfView.g.pageCount
                    callbacks.javaClass
                }
                // Thumbnails go to a list capped by count; other parts go to a priority queue
                // after space is freed.
                if (part.thumbnail) {
                    val cache = pdfView.d
                    val thumbnails = cache.thumbnails as ArrayList<RenderedPart>
                    synchronized(thumbnails) {
                        // Keep fewer than 8 thumbnails, dropping the oldest first
                        while (thumbnails.size >= 8) {
                            // Each evicted entry's bitmap is recycled as it is removed, so it must
                            // not be drawn again.
                            thumbnails.removeAt(0).bitmap.recycle()
                        }
                        // Scans for a part equal to the new one: if found, the new part's bitmap
                        // is recycled and it is not stored; otherwise it is appended. Example: 8
                        // entries, one evicted, leaving 7, then the new part makes 8.
                        val iterator = thumbnails.iterator()
                        while (true) {
                            if (!iterator.hasNext()) {
                                thumbnails.add(part)
                                break
                            }
                            if (iterator.next() == part) {
                                part.bitmap.recycle()
                                break
                            }
                        }
                    }
                } else {
                    val cache = pdfView.d
                    // makeFreeSpace and offer run under the same lock, so no other thread can fill
                    // the freed room in between.
                    synchronized(cache.lock) {
                        cache.makeFreeSpace()
                        (cache.activeParts as PriorityQueue<RenderedPart>).offer(part)
                    }
                }
                // Requests a redraw so the newly cached part can be shown.
                pdfView.invalidate()
            }
            11 -> {
                val callbacks = (target as PdfViewOwner).pdfView.q
                val ex = payload as PageRenderingException
                ex.page
                ex.cause
                callbacks.javaClass
                ex.page
                ex.cause
            }
            12 -> {
                // Sends the payload bytes over the loader's socket.
                val loader = target as ReprintCardLoader
                try {
                    // The loader's lock keeps concurrent writes from interleaving on the same
                    // stream.
                    synchronized(loader.lock) {
                        val socket = loader.socket as Socket?
                        if (socket == null) throw IllegalStateException("Socket not connected")
                        val os: OutputStream = socket.outputStream
                        os.write(payload as ByteArray)
                        os.flush()
                    }
                } catch (e: IOException) {
                    (loader.controller as DialogController).showError(e)
                }
            }
            // If the callback has no holder, nothing happens; the target may be null and is passed
            // on as a null typeface.
            13 -> {
                val callback = payload as FontCallback
                val holder = callback.holder as TypefaceHolder?
                holder?.applyTypeface(target as Typeface?)
            }
            14 -> {
                val consumer = payload as ValueConsumer
                consumer.accept(target)
            }
            // Reports an error record only once it is known to be unreported.
            15 -> {
                val errorHolder = target as ErrorHolder
                val record = errorHolder.record as ErrorRecord?
                if (record != null && !record.reported) {
                    // The event is logged whether or not the SDK setting is enabled.
                    logEvent(record, "biz", "ErrActNotCreated", "")
                    if (SdkSettings.get().enabled) {
                        // Flags the record, then passes the callback a new token from TlsSession;
                        // this branch does not set reported.
                        record.flagged = true
                        val callback = payload as ErrorCallback
                        val token = TlsSession.createToken()
                        callback.onError(token)
                    }
                }
            }
            // Runs a blocking task and then opens the condition variable.
            16 -> {
                val block = target as ConditionVariable
                try {
                    (payload as BlockingTask).run()
                } finally {
                    // In finally, so a thread waiting on the condition variable is released even
                    // when the task throws.
                    block.open()
                }
            }
            // Adds the request to the queue's inner queue.
            17 -> {
                val queue = target as RequestQueue
                try {
                    queue.queue.put(payload as JsonRequest)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag so code further up the stack can still see it;
                    // the request is not queued in that case.
                    Thread.currentThread().interrupt()
                }
            }
            // Passes the audio chunk to the sink with false as the second argument.
            18 -> {
                val audioChunk = payload as AudioChunk
                (target as AudioChunkSink).submit(audioChunk, false)
            }
            // Replays a picker selection from the saved down angle.
            19 -> {
                val picker = target as RadialPickerLayout
                // Set before reselectSelector runs, so that call and the listener see the picker
                // marked as moving.
                picker.mDoingMove = true
                // The first element of the payload array is passed as the second argument to
                // reselectSelector; its result is stored on the picker and then reported.
                picker.mLastValueSelected = picker.reselectSelector(
                    picker.mDownDegrees,
                    (payload as Array<Boolean>)[0],
                    false,
                    true
                )
                val value = picker.mLastValueSelected
                (picker.mListener as RadialPickerLayout.OnValueSelectedListener).onValueSelected(
                    picker.getCurrentItemShowing(),
                    value,
                    false
                )
            }
            // Tells the scheduler that the job is done; with false, JobService.jobFinished asks
            // for no reschedule.
            20 -> {
                val wrapper = target as JobParameters
                val service = payload as JobInfoSchedulerService
                service.jobFinished(wrapper, false)
            }
            // Runs a runnable on the current thread with an optional StrictMode policy.
            21 -> {
                val holder = target as DefaultThreadFactory
                if (holder.strict) {
                    // When strict is set, any network access on this thread kills the process.
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder()
                            .detectNetwork()
                            .penaltyDeath()
                            .build()
                    )
                }
                try {
                    (payload as Runnable).run()
                } catch (ex: Throwable) {
                    holder.owner.javaClass
                }
            }
            // Removes a finished download from the batch download list.
            22 -> {
                val tab = target as BatchDownloadActivity
                val adapter = tab.adapter
                val download = payload as Download
                val list = adapter.items as ArrayList<ChannelEntry>
                if (list.size > 0) {
                    // Removes at most one entry, the first whose id matches, and stops right away,
                    // so the loop never continues past a removal; the id is also removed from the
                    // adapter's store.
                    for (i in list.indices) {
                        if (list[i].id == download.id) {
                            list.removeAt(i)
                            (adapter.store as ArrayList<Int>).remove(download.id)
                            break
                        }
                    }
                }
                // Notifies the adapter after the lists change, even when nothing matched.
                tab.adapter.notifyDataSetChanged()
                // The finished download is dropped from fetch's records; its file stays.
                tab.fetch.remove(download.id)
            }
            // Same parsing as kind 4, but reports to the e-notice fragment.
            23 -> {
                val raw = payload as String
                var resultStr: String? = null

                if (!TextUtils.isEmpty(raw)) {
                    val fields = raw.split(";")
                    for (field in fields) {
                        when {
                            field.startsWith("resultStatus") -> resultStr = PayResult.parseField(field, "resultStatus")
                            field.startsWith("result") -> PayResult.parseField(field, "result")
                            field.startsWith("memo") -> PayResult.parseField(field, "memo")
                        }
                    }
                }

                // On status "9000", the pending payment request is sent before the success dialog
                // is shown; any other status shows the failure message with the code.
                if (resultStr!! == "9000") {
                    ((target as TaskRunnable).target as ENoticeWebViewFragment).sendPendingPaymentRequest()
                    ((target.target as ENoticeWebViewFragment)).showDialog(
                        (target.target as ENoticeWebViewFragment).app.getString(R.string.payment_success)
                    )
                } else {
                    ((target as TaskRunnable).target as ENoticeWebViewFragment).showDialog(
                        (target.target as ENoticeWebViewFragment).app.getString(R.string.payment_not_success_with_code, resultStr)
                    )
                }
            }
            // Blocking pay call for the e-notice fragment, whose result goes to a kind 23 runnable
            // on the UI thread.
            24 -> {
                val fragment = target as ENoticeWebViewFragment
                val pt = PayTask(fragment.activity)
                val extra = pt.pay(payload as String?, true)
                fragment.activity!!.runOnUiThread(TaskRunnable(23, this, extra))
            }
            // Blocking pay call for the EPOS fragment, whose result goes to an EPOSTaskRunnable
            // with kind 0 and this runnable as its target.
            25 -> {
                val fragment = target as EPOSFragment
                val pt = PayTask(fragment.activity)
                val extra = pt.pay(payload as String?, true)
                fragment.activity!!.runOnUiThread(EPOSTaskRunnable(0, this, extra))
            }
            // Here PayResult parses the whole string; on status "9000" the payment status is
            // refreshed, otherwise the code is shown.
            26 -> {
                val payResult = PayResult(payload as String?)
                val resultStatus = payResult.status

                if (resultStatus!! == "9000") {
                    ((target as TaskRunnable).target as ToPayFragment).refreshPaymentStatus(true)
                } else {
                    ((target as TaskRunnable).target as ToPayFragment).showMessage(
                        (target.target as ToPayFragment).app.getString(R.string.payment_not_success_with_code, resultStatus)
                    )
                }
            }
            // Blocking pay call for the to-pay fragment, whose result goes to a kind 26 runnable.
            27 -> {
                val fragment = target as ToPayFragment
                val pt = PayTask(fragment.activity)
                val extra = pt.pay(payload as String?, true)
                fragment.activity!!.runOnUiThread(TaskRunnable(26, this, extra))
            }
            // On status "9000", the static loadPaidItems is given the fragment; otherwise an alert
            // shows the code.
            28 -> {
                val payResult = PayResult(payload as String?)
                val resultStatus = payResult.status

                if (resultStatus!! == "9000") {
                    EPaymentSISFragment.loadPaidItems((target as TaskRunnable).target as EPaymentSISFragment)
                } else {
                    ((target as TaskRunnable).target as EPaymentSISFragment).showAlert(
                        (target.target as EPaymentSISFragment).app.getString(R.string.payment_not_success_with_code, resultStatus)
                    )
                }
            }
            else -> {
                // Reached by any kind not handled above: the fragment pays, and its result goes to
                // a kind 28 runnable on the UI thread.
                val fragment = target as EPaymentSISFragment
                val pt = PayTask(fragment.activity)
                val extra = pt.pay(payload as String?, true)
                fragment.activity!!.runOnUiThread(TaskRunnable(28, this, extra))
            }
        }
    }
}
