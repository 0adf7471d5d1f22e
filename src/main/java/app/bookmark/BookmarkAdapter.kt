/*
 * Shows bookmarks in a RecyclerView, each row with a chapter line, a content line, a colour icon
 * and a timestamp. Rows are inflated and bound by hand in onCreateViewHolder, and each holder
 * wires its own click and delete listeners to the two handlers passed in. How the chapter and
 * content lines are filled depends on the book type given at construction; the reading-order
 * indexer used to look up chapter titles comes from the global Koin container on first use.
 */
package app.bookmark

import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBindings
import app.background.ViewUtils
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.bookinfo.ReadingOrderIndexer
import app.reader.bookmark.BookmarkClickHandler
import app.ui.listener.GlossaryDiffCallback
import bookmarks.sync.EpubBookmark
import com.ralravik.eclass.R
import reader.epub.BookType
import format.DateFormatter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import ui.BookmarkItemBinding

class BookmarkAdapter(

    private val bookType: BookType,

    val onBookmarkClick: BookmarkClickHandler,

    val onDeleteClick: BookmarkClickHandler,

) : ListAdapter<EpubBookmark, ViewHolder>(GlossaryDiffCallback(1)),

    KoinComponent {

    /**
     * Resolved once, on first access, under a lock; only the TEXT and IMAGE branches read it, so
     * other book types never trigger the lookup.
     */
    private val textFormatter =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ReadingOrderIndexer>() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.elpr_item_bookmark, parent, false)

        // Each required child is looked up in turn; the first one missing makes the method throw a
        // NullPointerException naming its resource id, so a layout change that drops or renames
        // any of these views fails here when the row is created.
        val bookmarkIcon = ViewBindings.findChildViewById<android.view.View>(view, R.id.bookmarkIcon) as AppCompatImageView?
        if (bookmarkIcon != null) {
            val chapterText = ViewBindings.findChildViewById<android.view.View>(view, R.id.chapterText) as TextView?
            if (chapterText != null) {
                val contentText = ViewBindings.findChildViewById<android.view.View>(view, R.id.contentText) as TextView?
                if (contentText != null) {
                    val dateText = ViewBindings.findChildViewById<android.view.View>(view, R.id.dateText) as TextView?
                    if (dateText != null) {
                        val deleteButton = ViewBindings.findChildViewById<android.view.View>(view, R.id.deleteButton) as AppCompatImageButton?
                        if (deleteButton != null) {
                            // The highlighted-text layout must be present even though it is not
                            // passed into the binding.
                            val linearLayout = ViewBindings.findChildViewById<android.view.View>(view, R.id.highlightedTextLayout) as LinearLayout?
                            return if (linearLayout != null) {
                                BookmarkViewHolder(
                                    this, BookmarkItemBinding(
                                        view as ConstraintLayout,
                                        bookmarkIcon,
                                        chapterText,
                                        contentText,
                                        dateText,
                                        deleteButton
                                    )
                                )
                            } else {
                                val missingId: String = view.getResources().getResourceName(R.id.highlightedTextLayout)
                                throw NullPointerException("Missing required view with ID: " + missingId)
                            }
                        } else {
                            val missingId: String = view.getResources().getResourceName(R.id.deleteButton)
                            throw NullPointerException("Missing required view with ID: " + missingId)
                        }
                    } else {
                        val missingId: String = view.getResources().getResourceName(R.id.dateText)
                        throw NullPointerException("Missing required view with ID: " + missingId)
                    }
                } else {
                    val missingId: String = view.getResources().getResourceName(R.id.contentText)
                    throw NullPointerException("Missing required view with ID: " + missingId)
                }
            } else {
                val missingId: String = view.getResources().getResourceName(R.id.chapterText)
                throw NullPointerException("Missing required view with ID: " + missingId)
            }
        } else {
            val missingId = (view.getResources().getResourceName(R.id.bookmarkIcon))
            throw NullPointerException("Missing required view with ID: " + missingId)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder either returns a BookmarkViewHolder or throws.
        val bookmarkHolder = holder as BookmarkViewHolder
        val item = getItem(position)
        // Odd page numbers give 0.0, even or missing ones 0.5 (page 7 gives 0.0, page 8 or null
        // gives 0.5); the value is passed to the chapter-title lookup.
        val offset = if (((item.pageNum ?: 0) % 2) != 0) 0.0 else 0.5

        val binding = bookmarkHolder.binding
        val epubBookmark = item
        val href = epubBookmark.href
        val pageNum = epubBookmark.pageNum

        // The adapter's fields are read through the holder, which keeps a reference to this
        // adapter.
        val formatter = bookmarkHolder.adapter.textFormatter

        when (bookmarkHolder.adapter.bookType) {
            BookType.TEXT -> {
                binding.chapterText.text = (formatter.value as ReadingOrderIndexer)
                    .getChapterTitleForHref(binding.root.context, href, offset)
                val chapterTextView = binding.chapterText
                // The chapter line is hidden when the lookup returns an empty title.
                val isChapterVisible = chapterTextView.text.length > 0
                ViewUtils.setVisible(chapterTextView, isChapterVisible)
                val content = epubBookmark.content
                // Bookmarks with empty content show the image label instead of a blank line.
                val contentText = content.ifEmpty { binding.root.context.getString(R.string.elpr_image) }
                binding.contentText.text = contentText
            }

            BookType.IMAGE -> {
                val indexer = formatter.value as ReadingOrderIndexer
                val context = binding.root.context
                binding.chapterText.text = indexer.getChapterTitleForHref(context, href, offset)
                val chapterTextView = binding.chapterText
                val isChapterVisible = chapterTextView.text.length > 0
                ViewUtils.setVisible(chapterTextView, isChapterVisible)

                if (pageNum != null) {
                    // Page numbers are shifted by two and only results of 1 or more are shown:
                    // pageNum 3 shows "page 1", while 2 or null hides the content line.
                    val bookPageNum = pageNum - 2
                    if (bookPageNum >= 1) {
                        binding.contentText.text = context.getString(R.string.elpr_page_format, bookPageNum)
                        ViewUtils.setVisible(binding.contentText, true)
                    } else {
                        ViewUtils.setVisible(binding.contentText, false)
                    }
                } else {
                    ViewUtils.setVisible(binding.contentText, false)
                }
            }

            BookType.FIXED -> {
                // Fixed books show no chapter line; the content line carries the page label
                // instead.
                ViewUtils.setVisible(binding.chapterText, false)
                if (pageNum != null) {
                    val bookPageNum = pageNum - 2
                    // pageNum 1 gives the cover label, 2 the book-info label and 5 gives "page 3".
                    binding.contentText.text = when (bookPageNum) {
                        -1 -> binding.root.context.getString(R.string.elpr_book_cover)
                        0 -> binding.root.context.getString(R.string.elpr_book_info)
                        else -> binding.root.context.getString(R.string.elpr_page_format, bookPageNum)
                    }
                } else {
                    // Cleared explicitly so a recycled row does not keep an older label.
                    binding.contentText.text = ""
                }
            }

            else -> Unit
        }

        // The icon follows the bookmark colour, always using the "off" drawable of that colour.
        val bookmarkIconRes = when (epubBookmark.color) {
            bookmarks.sync.BookmarkColor.BOOKMARK_BLUE -> R.drawable.elpr_bookmark_button_blue_off
            bookmarks.sync.BookmarkColor.BOOKMARK_YELLOW -> R.drawable.elpr_bookmark_button_yellow_off
            bookmarks.sync.BookmarkColor.BOOKMARK_RED -> R.drawable.elpr_bookmark_button_red_off
        }
        binding.bookmarkIcon.setImageResource(bookmarkIconRes)

        // Formatted as year-month-day with 24-hour time down to seconds.
        binding.dateText.text = DateFormatter.format(epubBookmark.date, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Koin lookups made through this component use the global container.
     */
    override fun getKoin(): Koin = GlobalContext.get()
}
