/*
 * Shows reviews in a RecyclerView backed by a ReviewViewModel that Koin supplies. onViewCreated
 * wires the add button, builds the adapter whose like callback runs ReviewHelpfulUpdater,
 * configures the list, starts collecting state on the view lifecycle, and then asks the repository
 * to refresh from the server.
 */
package app.review.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.reader.ui.BaseBindingFragment
import app.reader.ui.ClickDispatcher
import app.review.ReviewAdapter
import kotlinx.coroutines.launch
import ui.ReviewFragmentBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The binding is read as binding!!, which throws if it is null, so it can only be used while the
 * view exists.
 */
class ReviewFragment : BaseBindingFragment<ReviewFragmentBinding>(ReviewBindingInflater) {
    /**
     * The ViewModel is resolved lazily on first access and outlives view recreation; this is why
     * the like updates and the initial load are launched in its scope and keep running if the view
     * is destroyed mid-request.
     */
    val viewModel: ReviewViewModel by viewModel()
    /**
     * This property is lateinit and assigned only in onViewCreated, so reading it before the view
     * is created throws.
     */
    lateinit var reviewAdapter: ReviewAdapter

    /**
     * The list is fully set up before state collection starts, and the server refresh is launched
     * last. Every call to this method, including one after view recreation, starts a new refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With change animations turned off below, a row that is rebound after a like updates in
        // place instead of cross-fading.
        super.onViewCreated(view, savedInstanceState)

        // Opens the dialog that writes a new review (back is the top bar's navigation button).
        binding!!.addButton.setOnClickListener(ClickDispatcher(this, 10))

        /////////////////////////////////////////////////////////////////////////////////
        // 0) 管理RecyclerView
        /////////////////////////////////////////////////////////////////////////////////
        // Create UI Adapter
        reviewAdapter = ReviewAdapter { review, isLiked ->
            viewModel.viewModelScope.launch { ReviewHelpfulUpdater(viewModel, review.id, isLiked).invoke() }
        }

        // Init RecyclerView
        binding!!.recyclerView.apply {
            // Turn off change animations
            (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false

            // Apply divider
            val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            // An index of -1 appends the divider after any decorations already added.
            addItemDecoration(dividerItemDecoration, -1)

            //assign the adapter which handles the view
            adapter = reviewAdapter

            // Set the Layout manager
            layoutManager = LinearLayoutManager(context)
        }

        /////////////////////////////////////////////////////////////////////////////////
        // 1) StateFlowObserver (Collecting state flow while STARTED)
        /////////////////////////////////////////////////////////////////////////////////
        viewLifecycleOwner.lifecycleScope.launch { ReviewStateCollector(this@ReviewFragment).invoke() }

        /////////////////////////////////////////////////////////////////////////////////
        // 2) Initial load
        /////////////////////////////////////////////////////////////////////////////////
        viewModel.viewModelScope.launch { ReviewLoader(viewModel).invoke() }

    }

}
