/*
 * Suspends while collecting the sheet's view-model settings into ActivityFlowCollector, built with
 * the sheet and 3.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import app.activities.ActivityFlowCollector

class ReaderFlowCollector2(private val fragment: ReaderSettingsSheet) {
    suspend fun execute() { fragment.viewModel.settings.collect(ActivityFlowCollector(fragment, 3)) }
}
