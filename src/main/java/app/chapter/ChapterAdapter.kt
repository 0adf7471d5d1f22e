/*
 * Shows a table of contents as a list of chapter rows, each indented by depth and carrying
 * bookmark and note counts. Rows are built from a layout whose three child views are looked up by
 * ID and wrapped in a binding held by ChapterViewHolder. On each bind, the adapter asks
 * isChapterDisabled whether the chapter is off. It then maps every stored bookmark, note and
 * highlight to a chapter through a lazily fetched ReadingOrderIndexer and counts those that land
 * on this row. The bookmarks, notes and highlights lists are shared state, set from outside before
 * rows are bound.
 */
package app.chapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.bookinfo.ReadingOrderIndexer
import org.koin.core.component.KoinComponent as ComponentAccessor
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import app.notes2.EpubNote
import app.reader.bookmark.BookmarkFunctionHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.ui.listener.GlossaryDiffCallback
import app.util2.CommonUtils
import androidx.viewbinding.ViewBindings
import bookmarks.sync.EpubBookmark
import com.ralravik.eclass.R
import reader.epub.BookType
import reader.highlight.EpubHighlight
import reader.toc.Chapter
import ui.HeaderBinding

class ChapterAdapter(
    val onClick: (Chapter) -> Unit,
    val onBookmarkCountClick: (Chapter) -> Unit,
    val onNoteCountClick: (Chapter) -> Unit,
    val bookType: BookType,
    val isChapterDisabled: BookmarkFunctionHelper
) : ListAdapter<Chapter, ViewHolder>(GlossaryDiffCallback(4)), ComponentAccessor {
    /**
     * Assigning these lists does not refresh visible rows; new counts appear only when a row is
     * bound again.
     */
    var bookmarks: List<EpubBookmark> = emptyList()
    var notes: List<EpubNote> = emptyList()
    var highlights: List<EpubHighlight> = emptyList()

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.elpr_item_chapter, parent, false)
        // missingId tracks the lookup in progress, so the exception names the first absent view;
        // if only the note button is missing, the message names chapterNoteCountButton.
        var missingId = R.id.chapterBookmarkCountButton
        val bookmarkButton =
            ViewBindings.findChildViewById<android.view.View>(view, R.id.chapterBookmarkCountButton) as AppCompatButton?
        if (bookmarkButton != null) {
            missingId = R.id.chapterNoteCountButton
            val noteButton =
                ViewBindings.findChildViewById<android.view.View>(view, R.id.chapterNoteCountButton) as AppCompatButton?
            if (noteButton != null) {
                missingId = R.id.chapterTitleText
                val titleText =
                    ViewBindings.findChildViewById<android.view.View>(view, R.id.chapterTitleText) as TextView?
                if (titleText != null) {
                    val binding = HeaderBinding(view as LinearLayout, bookmarkButton, noteButton, titleText)
                    return ChapterViewHolder(this, binding)
                }
            }
        }
        val resourceName = view.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val h = holder as ChapterViewHolder
        val chapter: Chapter = getItem(position) as Chapter
        // The helper is invoked with the chapter and the adapter's book type, and its result is
        // cast to Boolean.
        val disabled: Boolean =
            (h.owner.isChapterDisabled.invoke(chapter, h.owner.bookType)) as Boolean
        // Shown text is three spaces for each level of depth, then the chapter title.
        val titleSb: StringBuilder = StringBuilder(
            "   ".repeat(
                chapter.depth
            )
        )
        // With depth 2 the shown text is six spaces and then the title, while chapterTitle keeps
        // the unindented title for the matches below.
        val chapterTitle: String = chapter.title
        val bindingSubtitle: String = titleSb.append(chapterTitle).toString()
        val binding: HeaderBinding = h.binding
        binding.subtitleView.setText(bindingSubtitle)
        val defaultTextColors: ColorStateList = h.defaultTextColors

        val enabled: Boolean = !disabled

        // Both branches set every property, because a recycled holder would otherwise keep the
        // alpha and enabled state of the row it showed before.
        if (disabled) {
            binding.subtitleView.setAlpha(0.5f)
            binding.subtitleView.setTextColor(defaultTextColors)

            binding.getRoot().setAlpha(0.5f)
            binding.getRoot().setEnabled(false)
            binding.getRoot().setClickable(false)
        } else {
            binding.subtitleView.setAlpha(1.0f)
            binding.subtitleView.setTextColor(defaultTextColors)

            binding.getRoot().setAlpha(1.0f)
            binding.getRoot().setEnabled(true)
            binding.getRoot().setClickable(true)
        }
        val formatter: Lazy<ReadingOrderIndexer> = h.owner.lazyFormatter
        val id = chapter.id
        var bookmarkCount = 0
        // Every bookmark, note and highlight is resolved again on each bind, so bind cost grows
        // with the size of all three lists.
        for (b in h.owner.bookmarks) {
            // A null page counts as 0, so it and any even page resolve with ratio 0.5, while an
            // odd page such as 3 uses 0.0.
            val anchorRatio: Double =
                if (((b.pageNum ?: 0) % 2) == 0) 0.5 else 0.0
            val mappedChapter: String? = formatter.value
                .resolveChapterId(b.href, anchorRatio)
            val mappedName: String = formatter.value
                .getChapterTitle(binding.getRoot().getContext(), mappedChapter)
            // An item counts only when both the resolved ID and the title looked up for it equal
            // this chapter's, so a matching ID with a different title is not counted.
            if ((mappedChapter == id) && (mappedName == chapterTitle)) {
                bookmarkCount++
                // counter overflowed Int
                if (bookmarkCount < 0) {
                    CommonUtils.throwCountOverflow()
                }
            }
        }

        val bookmarkButton: AppCompatButton = binding.titleView as AppCompatButton
        // A disabled chapter hides the button even when bookmarks exist, and a count of zero also
        // hides it.
        bookmarkButton.setVisibility(
            if ((bookmarkCount > 0) && !disabled) View.VISIBLE else View.GONE
        )
        bookmarkButton.setText(bookmarkCount.toString())

        bookmarkButton.setEnabled(enabled)
        bookmarkButton.setAlpha(if (disabled) 0.5f else 1.0f)

        var noteCount = 0
        for (n in h.owner.notes) {
            val anchorRatio: Double =
                if (((n.pageNum ?: 0) % 2) == 0) 0.5 else 0.0
            val mappedChapter: String? = formatter.value
                .resolveChapterId(n.href, anchorRatio)
            val mappedName: String = formatter.value
                .getChapterTitle(binding.getRoot().getContext(), mappedChapter)
            if ((mappedChapter == id) && (mappedName == chapterTitle)) {
                noteCount++
                // counter overflowed Int
                if (noteCount < 0) {
                    CommonUtils.throwCountOverflow()
                }
            }
        }
        var highlightCount = 0
        for (hl in h.owner.highlights) {
            // Highlights resolve with a null ratio instead of the page-based ratio used for
            // bookmarks and notes.
            val mappedChapter: String? =
                formatter.value.resolveChapterId(hl.href, null)
            val mappedName: String = formatter.value
                .getChapterTitle(binding.getRoot().getContext(), mappedChapter)
            if ((mappedChapter == id) && (mappedName == chapterTitle)) {
                highlightCount++
                // counter overflowed Int
                if (highlightCount < 0) {
                    CommonUtils.throwCountOverflow()
                }
            }
        }
        // Notes and highlights share one button, so 2 notes and 3 highlights show 5.
        val total = noteCount + highlightCount
        val noteButton: AppCompatButton = binding.actionView as AppCompatButton
        noteButton.setVisibility(
            if ((total > 0) && !disabled) View.VISIBLE else View.GONE
        )
        noteButton.setText(total.toString())
        noteButton.setEnabled(enabled)
        noteButton.setAlpha(if (disabled) 0.5f else 1.0f)
        // Listeners are cleared for disabled rows, because a recycled holder would otherwise keep
        // a listener bound to an earlier chapter. The last argument tells the listeners apart: 0
        // for the row, 1 for the bookmark button and 2 for the note button.
        if (!disabled) {
            binding.getRoot()
                .setOnClickListener(ChapterClickListener(h.owner, chapter, 0))
            bookmarkButton.setOnClickListener(ChapterClickListener(h.owner, chapter, 1))
            noteButton.setOnClickListener(ChapterClickListener(h.owner, chapter, 2))
        } else {
            binding.getRoot().setOnClickListener(null)
            bookmarkButton.setOnClickListener(null)
            noteButton.setOnClickListener(null)
        }
    }

    /**
     * Looked up from the global Koin context on first use inside onBindViewHolder, then reused for
     * every later bind.
     */
    val lazyFormatter: Lazy<ReadingOrderIndexer> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ReadingOrderIndexer>()
    }
}
