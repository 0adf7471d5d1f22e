package app.observer

import android.os.Handler

/** A party told of connectivity changes on its own [handler]. */
interface NetworkObserver {
    val handler: Handler

    fun onNetworkChanged()
}

/** One entry in a NetworkMonitor's callback set: the [observer] it tells of each change. */
class NetworkListener(val observer: NetworkObserver)
