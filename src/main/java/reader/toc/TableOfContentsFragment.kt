/*
 * Shows a book's chapter list and turns a chapter tap into a locator that is handed back through a
 * fragment result. On view creation it starts a record sync and builds the adapter with three
 * click handlers that differ only in the tab index they pass. While the view is at least started,
 * it collects the view model's chapters, notes with highlights, and bookmarks into that adapter.
 * navigateToChapter builds the locator from the chapter's href and progression, posts it, then
 * pops the back stack.
 */
package reader.toc

import app.chapter.ChapterAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.reader.ui.BaseBindingFragment
import reader.epub.BookType
import app.reader.bookmark.BookmarkFunctionHelper
import androidx.core.os.bundleOf
import ui.ListBinding
import app.ui.divider.MaterialDividerDecoration
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import reader.toc.Chapter
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import app.util2.CommonUtils.firstPathSegment
import ui.reader.ReaderViewModel
import ui.reader.syncRecords

class TableOfContentsFragment: BaseBindingFragment<ListBinding>(TocBindingInflater.factory) {
   lateinit var chapterAdapter: ChapterAdapter
   lateinit var bookType: BookType
   val viewModel: ReaderViewModel by activityViewModel()
   
   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // Runs in the view model's scope, so the sync outlives this view and is not cancelled when
      // the view is destroyed.
      viewModel.viewModelScope.launch {
         viewModel.syncRecords()
      }
      val onBookmarkClick = ChapterSelectAction(0, this)
      val onSettingsClick = ChapterSelectAction(1, this)
      val onNavigateToChapter = ChapterSelectAction(2, this)
      // bookType is lateinit and must be assigned before this runs, or reading it throws.
      chapterAdapter = ChapterAdapter(
         onBookmarkClick, onSettingsClick, onNavigateToChapter, bookType,
         BookmarkFunctionHelper(this, 1)
      )
      binding!!.recyclerView.apply {
         adapter = chapterAdapter
         layoutManager = LinearLayoutManager(requireContext())
         // Index -1 appends this decoration after any already added.
         addItemDecoration(
            MaterialDividerDecoration(requireContext()).apply {
               dividerDrawable.setTint(
                  Color.parseColor("#E8E8E8")
               )
               color = Color.parseColor("#E8E8E8")
               drawLastItem = false
            }, -1
         )
      }
      viewLifecycleOwner.lifecycleScope.launch {
         // Collection is cancelled when the view drops below STARTED and restarts from scratch
         // each time it returns.
         viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
               viewModel.items.collect(ChapterListCollector(0, this@TableOfContentsFragment))
            }
            launch {
               // combine emits only after both flows have emitted, then again on any later change
               // of either.
               viewModel.notes
                  .combine(viewModel.highlights) { notes, highlights ->
                     Pair(notes, highlights)
                  }
                  .collect(ChapterListCollector(1, this@TableOfContentsFragment))
            }
            launch {
               viewModel.bookmarks.collect(ChapterListCollector(2, this@TableOfContentsFragment))
            }
         }
      }
   }
   
   fun navigateToChapter(chapter: Chapter, initialTabIndex: Int?) {
      val fixedHref = Url(chapter.href.firstPathSegment())
      // If the Url cannot be built, no result is posted, but the back stack is still popped below.
      fixedHref?.let {
         val locator = Locator(
            href = it,
            mediaType = MediaType.XHTML,
            locations = Locator.Locations(progression = chapter.progression),
         )
         // The listener registered under this key receives the locator, chapter id and tab index;
         // the tab index may be null.
         parentFragmentManager.setFragmentResult("locator_selected", bundleOf(
            "locator" to locator,
            "chapter_id" to chapter.id,
            "initial_tab_index" to initialTabIndex
         ))
      }
   
      // Pop back to the previous fragment
      val fm = requireActivity().supportFragmentManager
      // The pop uses the activity's manager while the result went to parentFragmentManager; with
      // no entries nothing is popped.
      if (fm.backStackEntryCount > 0) {
         fm.popBackStack()
      }
   }
}
