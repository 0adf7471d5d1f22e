package app.common

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True when the device has an active network that is connected (or connecting). */
    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = cm.activeNetworkInfo ?: return false
        return info.isConnectedOrConnecting
    }
}
