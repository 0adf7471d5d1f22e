// Stand-in for fetch2's connectivity broadcast receiver (com.tonyodev.fetch2.provider.NetworkInfoProvider's
// networkChangeBroadcastReceiver; fetch2 is not served): on each connectivity broadcast it tells the
// monitor's observers.
package com.tonyodev.fetch2.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.NetworkMonitor

class `NetworkInfoProvider$networkChangeBroadcastReceiver$1`(private val monitor: NetworkMonitor) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        NetworkMonitor.notifyCallbacks(monitor)
    }
}
