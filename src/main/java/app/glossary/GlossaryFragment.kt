/*
 * Shows a list of glossary terms in a RecyclerView and lets the user jump to a term in the reader
 * or hear it read aloud. onViewCreated binds the view model, creates a text-to-speech helper and
 * builds the adapter, whose row actions call back into this fragment. While the view is at least
 * STARTED, it collects a deduplicated stream derived from uiState and the view model's one-off
 * events. onDestroyView releases the helper.
 */
package app.glossary

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.bookinfo.AudioHelper
import app.reader.ui.BaseBindingFragment
import app.reader.ui.ClickDispatcher
import app.ui.listener.GlossaryAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentGlossaryBinding

class GlossaryFragment :
    BaseBindingFragment<ElprFragmentGlossaryBinding>(GlossaryBindingInflater) {

    val viewModel: GlossaryViewModel by viewModel()

    lateinit var glossaryAdapter: GlossaryAdapter

    /**
     * Null until onViewCreated runs; onDestroyView releases the helper but keeps the reference.
     */
    var ttsHelper: AudioHelper? = null

    /**
     * Read once each time the view is created and handed to the adapter as ttsEnabled, so the
     * adapter does not learn of later changes.
     */
    var isTtsAvailable = false

    var currentQuery: String? = null


    override fun onDestroyView() {
        // Each view creation makes a new AudioHelper, so the previous one is released here before
        // the view goes away.
        ttsHelper?.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.bind(

        )

        val audioHelper = AudioHelper(requireContext())
        ttsHelper = audioHelper
        isTtsAvailable = audioHelper.isAvailable()

        glossaryAdapter = GlossaryAdapter(
            ttsEnabled = isTtsAvailable,
            // Tag 0 sends the term's locator in the view's scope, so it is cancelled when the view
            // is destroyed; tag 1 reads the term aloud.
            onItemClicked = GlossaryAction(this, 0),
            onItemTtsClicked = GlossaryAction(this, 1)
        )
        binding!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            adapter = glossaryAdapter
        }

        binding!!.dropdownButton.setOnClickListener(ClickDispatcher(this, 7))

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels both child collectors when the view drops below STARTED
            // and relaunches them each time it is started again, so no updates are handled while
            // stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // distinctUntilChanged drops consecutive equal values, so collector 0 runs
                    // only when the derived value changes.
                    GlossaryStateFlow(viewModel.uiState, 0)
                        .distinctUntilChanged()
                        .collect(GlossaryFlowCollector(this@GlossaryFragment, 0))
                }
                launch {
                    viewModel.events.collect(GlossaryFlowCollector(this@GlossaryFragment, 1))
                }
            }
        }
    }
}
