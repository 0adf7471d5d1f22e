package app.network

import D0.t_2
import F1.b_2
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.viewModelScope
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import kotlinx.coroutines.launch
import q4.m_2
import zb.d_2

/**
 * Network callback whose reaction to connectivity changes depends on [mode]:
 * 0 notifies a [t_2], 1 syncs pending records of a [ReaderFragment],
 * any other value posts the new state to the main handler.
 */
public class NetworkStateCallback(
    private val target: Any,
    private val mode: Int
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        when (mode) {
            // Available and lost make the same call; the t_2 is not told which.
            0 -> t_2.a(target as t_2)
            1 -> {
                super.onAvailable(network)
                val readerFragment = target as ReaderFragment

                // When network becomes available, check for pending records and sync them
                if (readerFragment.isInitialized) {
                    d_2.a.a("[SYNC] Network became available - syncing pending records")
                    // Cleared before launching, so a repeated onAvailable without an onLost in
                    // between starts no second sync.
                    readerFragment.isInitialized = false
                    d_2.a.a("[SYNC] Network restored - checking and syncing pending records")
                    val viewModel = readerFragment.viewModel
                    // Runs in viewModelScope, so the sync is cancelled if the view model is
                    // cleared.
                    viewModel.viewModelScope.launch { viewModel.syncPendingRecords() }
                }
            }
            else -> m_2.f().post(b_2(true, 1, this))
        }
    }

    override fun onLost(network: Network) {
        when (mode) {
            0 -> t_2.a(target as t_2)
            1 -> {
                super.onLost(network)
                // When network is lost, flag that pending records must be synced once it returns
                (target as ReaderFragment).isInitialized = true
                d_2.a.a("[SYNC] Network became unavailable")
            }
            else -> m_2.f().post(b_2(false, 1, this))
        }
    }
}
