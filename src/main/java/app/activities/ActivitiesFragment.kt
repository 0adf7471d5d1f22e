/*
 * Shows reading statistics for the current book. It starts a progress refresh from the server and
 * collects the view model's state while the view is at least STARTED. Until the first emission
 * arrives, the four text fields show placeholder values. Each emission is rendered by
 * ActivityFlowCollector with kind 0. Further refreshes are scheduled from 5 to 30 seconds after
 * the view is created.
 */
package app.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import format.DateFormatter
import app.epub.ReaderConstants
import org.koin.androidx.viewmodel.ext.android.viewModel
import logging.AppLogger
import app.reader.ui.BaseBindingFragment
import com.google.android.gms.internal.measurement.OutlinedHelpers
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentActivitiesBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivitiesFragment : BaseBindingFragment<ElprFragmentActivitiesBinding>(ActivitiesBindingInflater) {

    private val viewModel: ActivitiesViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Launched in the view model scope, so the refresh keeps running if the view is destroyed
        // before it finishes.
        viewModel.viewModelScope.launch {
            viewModel.activityRepository.refreshProgressFromServer()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and restarts on return, so the
            // binding is only updated while the view is started.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect(ActivityFlowCollector(this@ActivitiesFragment, 0))
                }
            }
        }
        // When hideValues is set, the fields are blanked instead of showing zero defaults; the
        // collector repeats the same check on each emission.
        if (ReaderConstants.hideValues) {
            binding!!.progressText.text = ""
            binding!!.readingTimeText.text = ""
            binding!!.totalViewsText.text = ""
            binding!!.lastAccessedText.text = ""
        } else {
            binding!!.progressText.text = "0%"
            val context = requireContext()
            binding!!.readingTimeText.text = DateFormatter.formatDuration(0, context)
            binding!!.totalViewsText.text = "0"
            binding!!.lastAccessedText.text = "N/A"
        }
        // Refresh the activity several times after the screen opens
        for (i in listOf(5, 10, 15, 20, 25, 30)) {
            // The delay runs in the view lifecycle scope, so pending refreshes are dropped if the
            // view is destroyed first; once the delay ends, the refresh itself runs in the view
            // model scope.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(i * 1000L)
                viewModel.viewModelScope.launch {
                    viewModel.activityRepository.refreshProgressFromServer()
                }
                AppLogger.Logger2.log(OutlinedHelpers.surrounded(i, "[Activities] Refreshed activity after ", " seconds"))
            }
        }
    }
}
