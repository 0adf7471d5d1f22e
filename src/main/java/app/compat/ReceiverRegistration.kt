package app.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

object ReceiverRegistration {
    /** Registers [receiver] for the broadcasts that [filter] matches. */
    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver, filter)
    }
}
