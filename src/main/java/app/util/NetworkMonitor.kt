/*
 * Tracks network connectivity for registered listeners. Kind 1 creates a callback set, then
 * registers a network callback for cellular, Wi-Fi and Ethernet when a ConnectivityManager is
 * available, or a connectivity-change broadcast receiver otherwise. notifyCallbacks posts a
 * dispatch task to each listener's observer handler, and unregister clears the set and removes
 * whichever registration was made; both hold the same lock. Other kinds create no set and make no
 * registration, so notifyCallbacks returns at once and unregister does nothing.
 */
package app.util

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.common.NetworkUtils
import app.compat.ReceiverRegistration
import app.dispatch.DispatchTask
import app.network.NetworkStateCallback
import app.observer.NetworkListener
import com.tonyodev.fetch2.provider.`NetworkInfoProvider$networkChangeBroadcastReceiver$1`

class NetworkMonitor(val context: Context, kind: Int) {
    /**
     * Guards the callback set during notification and unregistering.
     */
    val lock: Any
    /**
     * Holds NetworkListener entries under kind 1 and stays null for other kinds.
     */
    var callbacks: Any? = null
    val connectivityManager: Any?
    val receiver: Any?
    var networkCallback: Any? = null
    /**
     * Set only after the receiver registration succeeds, so unregister never removes a receiver
     * that was not registered.
     */
    var receiverRegistered: Boolean = false

    init {
        when (kind) {
            1 -> {
                this.lock = Any()
                this.callbacks = HashSet<Any>()
                // The safe cast gives null when the service is missing or of another type, which
                // selects the receiver fallback.
                val cm = context.getSystemService("connectivity") as? ConnectivityManager
                this.connectivityManager = cm
                // The receiver is created in both cases but registered only when there is no
                // manager.
                val receiver = `NetworkInfoProvider$networkChangeBroadcastReceiver$1`(this)
                this.receiver = receiver
                if (cm != null) {
                    val request = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .build()
                    val callback = NetworkStateCallback(this, 0)
                    this.networkCallback = callback
                    cm.registerNetworkCallback(request, callback)
                } else {
                    try {
                        ReceiverRegistration.register(context, receiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
                        // A failed registration is swallowed and leaves the flag false.
                        this.receiverRegistered = true
                    } catch (ignored: Exception) {
                    }
                }
            }
            else -> {
                // Other kinds share no set: their own lock, and no manager or receiver.
                this.lock = Any()
                this.connectivityManager = null
                this.receiver = null
            }
        }
    }

    /**
     * Checks connectivity directly and reads neither the callback set nor the registrations.
     */
    fun isOnline(): Boolean = NetworkUtils.isConnected(context)

    fun unregister() {
        synchronized(this.lock) {
            (this.callbacks as HashSet<*>?)?.clear()
            if (this.receiverRegistered) {
                try {
                    context.unregisterReceiver(this.receiver as `NetworkInfoProvider$networkChangeBroadcastReceiver$1`)
                } catch (ignored: Exception) {
                }
            }
            val cm = this.connectivityManager as ConnectivityManager?
            if (cm != null) {
                val cb = this.networkCallback as NetworkStateCallback?
                if (cb != null) {
                    // The network callback is unregistered only when both the manager and the
                    // callback exist.
                    cm.unregisterNetworkCallback(cb)
                }
            }
        }
    }

    companion object {
        fun notifyCallbacks(monitor: NetworkMonitor) {
            synchronized(monitor.lock) {
                // A null set, as for kinds other than 1, returns without posting anything.
                val iterator = (monitor.callbacks as HashSet<*>?)?.iterator() ?: return
                while (iterator.hasNext()) {
                    val observer = (iterator.next() as NetworkListener).observer
                    // Each observer's task is posted to that observer's handler, so the observer
                    // does its work on that handler's thread and not while the lock is held.
                    observer.handler.post(DispatchTask(observer, 14))
                }
            }
        }
    }
}
