package app.dispatch

import app.observer.NetworkObserver

/** A task posted to a handler; [kind] 14 tells a [NetworkObserver] that the network changed. */
class DispatchTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> (target as NetworkObserver).onNetworkChanged()
        }
    }
}
