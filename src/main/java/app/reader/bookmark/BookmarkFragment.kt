/*
 * Lists the bookmarks held by the view model in a RecyclerView with dividers, and swaps in a
 * centered message when the list is empty. Row clicks go to two BookmarkClickHandler instances, of
 * kind 0 and kind 1, which the adapter receives in that order. viewModel and bookType are lateinit
 * and are read during onViewCreated, so the host must set both before the view is created.
 */
package app.reader.bookmark

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.bookinfo.ReadingOrderIndexer
import app.bookmark.BookmarkAdapter
import app.notes.NoteListViewModel
import app.reader.ui.BaseBindingFragment
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentBookmarkBinding
import kotlinx.coroutines.launch
import reader.epub.BookType
import androidx.recyclerview.widget.DividerItemDecoration
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

class BookmarkFragment :
    BaseBindingFragment<ElprFragmentBookmarkBinding>(BookmarkBindingInflater), KoinComponent {

    private val componentFactories: ReadingOrderIndexer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ReadingOrderIndexer>()
    }
    lateinit var viewModel: NoteListViewModel
    lateinit var bookmarkAdapter: BookmarkAdapter
    lateinit var bookType: BookType
    lateinit var selectedText: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bookmarkAdapter = BookmarkAdapter(
            bookType,
            BookmarkClickHandler(this, 0),
            BookmarkClickHandler(this, 1)
        )
        binding!!.recyclerView.apply {
            adapter = bookmarkAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and stops below it, so the
            // latest list is submitted again after returning to the screen and the binding is only
            // touched while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.bookmarkItems.collect { data ->
                    bookmarkAdapter.submitList(data)
                    // Styling and text are applied again on every empty emission; a non-empty list
                    // only hides the view.
                    binding!!.emptyView.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                    if (data.isEmpty()) {
                        binding!!.emptyView.apply {
                            textSize = 22f
                            gravity = Gravity.CENTER
                            setTextColor(ContextCompat.getColor(this.context, R.color.dark_gray))
                            text = requireContext().getString(R.string.elpr_bookmarks_not_available)
                        }

                    }
                }
            }
        }
    }

    /**
     * Koin lookups use the globally started container; GlobalContext.get throws
     * IllegalStateException if Koin was never started.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

}
