/*
 * Restarts the settings collection each time the sheet's view lifecycle reaches STARTED and
 * cancels it when the view drops below STARTED.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ViewLifecycleCollector(private val fragment: ReaderSettingsSheet) {
    suspend fun execute() { fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ReaderFlowCollector2(fragment).execute() } }
}
