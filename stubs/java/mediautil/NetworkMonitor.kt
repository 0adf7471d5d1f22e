// Stands in for media3's NetworkTypeObserver (androidx.media3.common.util), whose executor and
// updateNetworkType are private there: it keeps the latest network type code (C.NETWORK_TYPE_*).
package mediautil

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class NetworkMonitor {
    private val handler = Handler(Looper.getMainLooper())
    val executor = Executor { handler.post(it) }
    private val lock = Any()
    var networkType = 0
        private set

    fun updateNetworkType(type: Int) {
        synchronized(lock) {
            networkType = type
        }
    }
}
