/*
 * Shows search inside a publication: it wires the search bar and a divided result list, then
 * collects SearchViewModel state while the view is started. It asks the ViewModel to load the
 * publication and keeps input disabled behind a progress dialog until a state reports the index
 * built and nothing loading. An optional initial query from the arguments fills the search bar.
 * Both lateinit properties must be set before the view is created.
 */
package app.search2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.annotations.SearchEditorActionListener
import app.annotations.SearchTextWatcher
import app.reader.ui.BaseBindingFragment
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentSearchBinding
import androidx.recyclerview.widget.DividerItemDecoration
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.FragmentCallback
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.readium.r2.shared.publication.Publication
import reader.epub.EpubDisplaySettings
import results.SearchResultAdapter
import search.SearchViewModel

/**
 * This Fragment displays the UI for searching within the EPUB publication,
 * showing the search bar at the top and a list of results below.
 */
class SearchFragment : BaseBindingFragment<ElprFragmentSearchBinding>(SearchBindingInflater) {

  /**
   * Read in onViewCreated, so it must be assigned before then; an unset lateinit throws on access.
   */
  lateinit var publication: Publication
  /**
   * Only isNightMode is read, once, when the result adapter is built.
   */
  lateinit var bookDisplaySettings: EpubDisplaySettings

  private lateinit var searchResultAdapter: SearchResultAdapter

  val viewModel: SearchViewModel by viewModel()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val logger = AppLogger.logger
    logger.log("[Search] onViewCreated")

    binding!!.searchBar.editText.setOnEditorActionListener(SearchEditorActionListener(this, 1))
    binding!!.searchBar.editText.addTextChangedListener(SearchTextWatcher(this))

    searchResultAdapter = SearchResultAdapter(bookDisplaySettings.isNightMode, FragmentCallback(this, 3))
    val recyclerView = binding!!.searchResultsRecyclerView
    recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    recyclerView.adapter = searchResultAdapter
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

    // Observe state changes from the ViewModel while the view is started
    viewLifecycleOwner.lifecycleScope.launch {
      // Collection stops when the view drops below STARTED and restarts on return, and
      // collectLatest cancels an unfinished block when a newer state arrives.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.state.collectLatest { state ->
          logger.log(
            "[Search] State update: isLoading=${state.isLoading}, " +
              "isIndexBuilt=${state.isIndexBuilt}, " +
              "query='${state.searchQuery}', " +
              "results=${state.searchResults.size}, " +
              "error='${state.errorMessage}'",
          )

          // Enable the search bar once the index is built and nothing is loading
          if (!state.isLoading && state.isIndexBuilt) {
            // The safe call makes this a no-op when no dialog exists. The else branch below only
            // logs, so this is the only place shown that re-enables input.
            mainActivity.progressDialogHelper.dialog?.dismiss()
            binding!!.searchBar.editText.isEnabled = true
            logger.log("[Search] Search input enabled.")
          } else {
            logger.log("[Search] Search input disabled.")
          }

          val context = binding!!.resultsCountText.context
          // The first match wins, so results beat an error. For example, the query "a" with no
          // results, no error and no loading matches no branch, and the previous text stays.
          when {
            state.searchResults.isNotEmpty() -> {
              binding!!.resultsCountText.text =
                context.getString(R.string.elpr_search_results_found, state.searchResults.size)
              binding!!.resultsCountText.setTextColor(context.getColor(android.R.color.black))
            }
            state.errorMessage != null && !state.isLoading -> {
              binding!!.resultsCountText.text = state.errorMessage
              binding!!.resultsCountText.setTextColor(context.getColor(android.R.color.holo_red_dark))
            }
            !state.isLoading && state.searchQuery.length >= 2 -> {
              binding!!.resultsCountText.text = context.getString(R.string.elpr_search_no_results)
              binding!!.resultsCountText.setTextColor(context.getColor(android.R.color.darker_gray))
            }
            state.searchQuery.isEmpty() -> {
              binding!!.resultsCountText.text = context.getString(R.string.elpr_search_enter_text)
              binding!!.resultsCountText.setTextColor(context.getColor(android.R.color.darker_gray))
            }
          }

          logger.log("[Search] Submitting ${state.searchResults.size} results to adapter: ${state.searchResults}")
          // Every state is submitted, including empty lists, so the list always mirrors the latest
          // state.
          searchResultAdapter.submitList(state.searchResults)
        }
      }
    }

    val currentPublication = publication
    logger.log("[Search] Calling viewModel.loadPublication()")
    // The collector above starts only once the view reaches STARTED, after onViewCreated. So this
    // load and the disable below happen before the first state is handled.
    viewModel.loadPublication(currentPublication)

    binding!!.searchBar.editText.isEnabled = false
    logger.log("[Search] Search input disabled, progress shown.")
    showProgressDialog()

    // Handle the incoming query
    arguments?.getString("arg_initial_query")?.let { query ->
      binding!!.searchBar.editText.setText(query)
      logger.log("[Search] Initial query set: $query")
    }
  }
}
