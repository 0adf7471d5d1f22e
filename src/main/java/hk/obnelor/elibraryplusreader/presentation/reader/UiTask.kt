/*
 * Classifies the active network into media3 C.NETWORK_TYPE_* codes. It also defines UiTask, a
 * Runnable that picks a branch by an integer kind and casts its two untyped arguments to what that
 * branch needs. A caller must pair each kind with the matching argument types, or the cast throws
 * ClassCastException when the task runs. Branch 8 registers an ActionReceiver for connectivity
 * broadcasts. The fallback branch expects an ActionReceiver whose owner is a NetworkMonitor, and
 * reports connectionKind's result to that monitor.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.content.Context
import android.content.IntentFilter
import android.graphics.RectF
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebView
import audio.AudioManagerHolder
import com.ralravik.eclass.eenrolment.ValueCallbackDispatcher
import com.ralravik.eclass.includes.file.PdfActivity
import com.github.barteksc.pdfviewer.PDFView
import executors.OrderedTaskQueue
import java.io.IOException
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import androidx.media3.common.C
import androidx.media3.common.util.ConditionVariable
import androidx.media3.common.util.Util
import mediautil.NetworkMonitor
import mediautil.DisplayInfoCallback
import observable.ObservedValue
import androidx.media3.exoplayer.ExoPlayer
import app.util.ActionReceiver

// Maps the active network to a network type code; the numbers are
// ConnectivityManager.TYPE_* and TelephonyManager.NETWORK_TYPE_* values.
internal fun connectionKind(cm: ConnectivityManager?): Int {
    // A missing manager gives UNKNOWN, which is kept apart from OFFLINE.
    if (cm == null) return C.NETWORK_TYPE_UNKNOWN
    val network: NetworkInfo?
    try {
        // Reading the active network can throw SecurityException without network-state permission;
        // that case is reported as UNKNOWN.
        network = cm.activeNetworkInfo
    } catch (e: SecurityException) {
        return C.NETWORK_TYPE_UNKNOWN
    }
    return if (network == null || !network.isConnected) C.NETWORK_TYPE_OFFLINE
    else
        when (network.type) {
                ConnectivityManager.TYPE_WIFI -> C.NETWORK_TYPE_WIFI
                // WiMAX counts as 4G.
                ConnectivityManager.TYPE_WIMAX -> C.NETWORK_TYPE_4G
                ConnectivityManager.TYPE_ETHERNET -> C.NETWORK_TYPE_ETHERNET
                // Every mobile network type is classified by its radio subtype.
                ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI ->
                        when (network.subtype) {
                                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> C.NETWORK_TYPE_2G
                                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> C.NETWORK_TYPE_3G
                                TelephonyManager.NETWORK_TYPE_LTE -> C.NETWORK_TYPE_4G
                                // IWLAN, cellular traffic carried over Wi-Fi, is reported as
                                // Wi-Fi.
                                TelephonyManager.NETWORK_TYPE_IWLAN -> C.NETWORK_TYPE_WIFI
                                // NR maps to 5G SA only from API 29. Below that it is UNKNOWN, and
                                // subtypes that are not listed give CELLULAR_UNKNOWN.
                                TelephonyManager.NETWORK_TYPE_NR -> if (Util.SDK_INT >= Build.VERSION_CODES.Q) C.NETWORK_TYPE_5G_SA else C.NETWORK_TYPE_UNKNOWN
                                else -> C.NETWORK_TYPE_CELLULAR_UNKNOWN
                            }
                else -> C.NETWORK_TYPE_OTHER
            }
}

/** Runnable whose [kind] selects the task performed with [first] and [second]. */
@OptIn(ExperimentalCoroutinesApi::class)
class UiTask(val kind: Int, val first: Any?, val second: Any?) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Unchecked cast: the element type of the list is not verified here.
            0 -> (first as ReaderFragment).highlightOverlay?.setSelectionRects(second as ArrayList<RectF>)
            // Reads the IntRef's element when the task runs, so a page set after the task was
            // built is the one used.
            1 -> (first as ReaderFragment).viewModel.goToPage((second as Ref.IntRef).element)
            2 -> {
                // The script returns an object whose docHref has each double quote escaped with a
                // backslash. The dispatcher passes it to the action with tag 2.
                val callback = ValueCallbackDispatcher(second as ScriptInjectionAction, 2)
                (first as WebView).evaluateJavascript(
                    "(function() {\n    return { docHref: document.location.href.replace(/\"/g, '\\\\\"') };\n})()",
                    callback
                )
            }
            // scheduleNext runs in finally, so the queue moves on even when the task throws; the
            // exception still propagates.
            3 -> {
                val task = second as Runnable
                val queue = first as OrderedTaskQueue
                try {
                    task.run()
                } finally {
                    queue.scheduleNext()
                }
            }
            // Resumes the continuation on the current thread without dispatching it to the given
            // dispatcher.
            4 -> with(first as CancellableContinuation<Unit>) { (second as CoroutineDispatcher).resumeUndispatched(Unit) }
            5 -> {
                val view = second as PDFView
                val activity = first as PdfActivity
                try {
                    // Opens the URL stream on the calling thread, so this kind must not run on the
                    // main thread. Any IOException, malformed URLs included, is printed and the
                    // view is left unloaded.
                    val stream = URL(activity.pdfUrl).openStream()
                    val configurator = view.fromStream(stream)
                    configurator.onLoad(activity.loadCompleteListener)
                    configurator.onPageChange(activity.pageChangeListener)
                    configurator.onError(activity.errorListener)
                    configurator.spacing(5)
                    configurator.enableAntialiasing(true)
                    configurator.load()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            6 -> {
                // The manager is stored before the condition opens, so a thread blocked on it
                // finds the manager already set.
                AudioManagerHolder.audioManager = (first as Context).getSystemService("audio") as AudioManager?
                (second as ConditionVariable).open()
            }
            7 -> {
                val holder = first as ObservedValue
                // Example: previous 0 and second 5 call setAudioSessionId(5). Running again with 5
                // changes nothing.
                val previous = holder.value
                holder.value = second
                if (previous != second) {
                    // The player sends the id to its audio and video renderers and tells its listeners.
                    val player = holder.listener as ExoPlayer
                    val newValue = second as Int
                    player.setAudioSessionId(newValue)
                }
            }
            8 -> {
                val monitor = first as NetworkMonitor
                val filter = IntentFilter()
                // Listens for the connectivity change broadcast with an ActionReceiver tied to
                // this monitor.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                (second as Context).registerReceiver(ActionReceiver(monitor, 13), filter)
            }
            else -> {
                // Runs for every kind outside 0 to 8.
                val monitor = (first as ActionReceiver).owner as NetworkMonitor
                val context = second as Context
                val kind = connectionKind(context.getSystemService("connectivity") as ConnectivityManager?)
                // On API 31 and up, a 4G reading goes to a DisplayInfoCallback for the monitor.
                // The callback is registered and unregistered at once.
                if (Util.SDK_INT >= Build.VERSION_CODES.S && kind == C.NETWORK_TYPE_4G) {
                    try {
                        val tm = context.getSystemService("phone") as TelephonyManager
                        val callback = DisplayInfoCallback(monitor)
                        tm.registerTelephonyCallback(monitor.executor, callback)
                        tm.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        // If the telephony calls fail, for example without phone-state permission,
                        // plain 4G is reported.
                        monitor.updateNetworkType(C.NETWORK_TYPE_4G)
                    }
                } else {
                    monitor.updateNetworkType(kind)
                }
            }
        }
    }
}
