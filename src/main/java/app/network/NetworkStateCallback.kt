package app.network

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.viewModelScope
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import kotlinx.coroutines.launch
import com.bumptech.glide.manager.ConnectivityMonitor
import com.bumptech.glide.util.Util
import app.util.NetworkMonitor
import timber.log.Timber

/**
 * Network callback whose reaction to connectivity changes depends on [mode]:
 * 0 notifies the observers of a [NetworkMonitor], 1 syncs pending records of a [ReaderFragment],
 * any other value tells a [ConnectivityMonitor.ConnectivityListener] the new state on the main thread.
 */
public class NetworkStateCallback(
    private val target: Any,
    private val mode: Int
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        when (mode) {
            // Available and lost make the same call; the monitor is not told which.
            0 -> NetworkMonitor.notifyCallbacks(target as NetworkMonitor)
            1 -> {
                super.onAvailable(network)
                val readerFragment = target as ReaderFragment

                // When network becomes available, check for pending records and sync them
                if (readerFragment.isInitialized) {
                    Timber.d("[SYNC] Network became available - syncing pending records")
                    // Cleared before launching, so a repeated onAvailable without an onLost in
                    // between starts no second sync.
                    readerFragment.isInitialized = false
                    Timber.d("[SYNC] Network restored - checking and syncing pending records")
                    val viewModel = readerFragment.viewModel
                    // Runs in viewModelScope, so the sync is cancelled if the view model is
                    // cleared.
                    viewModel.viewModelScope.launch { viewModel.syncAll() }
                }
            }
            else -> Util.postOnUiThread { (target as ConnectivityMonitor.ConnectivityListener).onConnectivityChanged(true) }
        }
    }

    override fun onLost(network: Network) {
        when (mode) {
            0 -> NetworkMonitor.notifyCallbacks(target as NetworkMonitor)
            1 -> {
                super.onLost(network)
                // When network is lost, flag that pending records must be synced once it returns
                (target as ReaderFragment).isInitialized = true
                Timber.d("[SYNC] Network became unavailable")
            }
            else -> Util.postOnUiThread { (target as ConnectivityMonitor.ConnectivityListener).onConnectivityChanged(false) }
        }
    }
}
