/*
 * Binds highlight and note items into list rows. It shows a chapter or page header only when an
 * item starts a new group compared with the row above it, and the grouping rule depends on the
 * book type. Each row also gets a formatted timestamp, the quoted text of a highlight styled with
 * a background or underline span, the note text, and three click listeners. The chapter formatter
 * comes lazily from the global Koin context. The row holder reaches back to this adapter to read
 * the book type and the formatter.
 */
package app.notes.ui

import app.ui.listener.GlossaryDiffCallback
import app.annotations.AnnotationItemActions
import app.annotations.HighlightItem
import app.annotations.ListItem
import app.annotations.NoteItem
import reader.epub.BookType
import reader.highlight.HighlightStyle
import app.bookinfo.ReadingOrderIndexer
import format.DateFormatter
import app.util2.CommonUtils.firstPathSegment
import app.util2.CommonUtils.lastPathSegment
import extensions.setVisible
import ui.ElprItemNoteBinding
import com.ralravik.eclass.R
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * Adapter for the list of highlights and notes.
 */
class NoteAdapter(
    val bookType: BookType,
    val onItemClick: AnnotationItemActions,
    val onEditClick: AnnotationItemActions,
    val onDeleteClick: AnnotationItemActions
) : ListAdapter<ListItem, NoteViewHolder>(
    GlossaryDiffCallback(2)
), KoinComponent {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NoteViewHolder {
        // Passing false leaves attaching the row to RecyclerView, which is required for list item
        // views.
        val binding = ElprItemNoteBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return NoteViewHolder(this, binding)
    }

    override fun onBindViewHolder(
        holder: NoteViewHolder,
        position: Int
    ) {
        val item = getItem(position)

        // An odd page number gives 0.0; an even or missing one gives 0.5. For example, page 3
        // gives 0.0, page 4 gives 0.5, and null is treated as 0 and gives 0.5. The value is passed
        // to the formatter alongside the location.
        val progression = (if ((item.pageNumber ?: 0) % 2 != 0) 0.0 else 0.5)

        // The first row has no predecessor, so none of the hiding branches match and its header is
        // always shown.
        val previousItem = if (position > 0) getItem(position - 1) else null
        val previousProgression = (if ((previousItem?.pageNumber ?: 0) % 2 != 0) 0.0 else 0.5)

        val bookType = holder.adapter.bookType
        val currentBinding = holder.binding

        // The branches are tried in order. Any branch that finds the same group as the previous
        // row hides the header, so only the first row of each group shows it.
        when {
            // For text books, items fall in the same group when the first path segment of their
            // location's last path segment matches.
            bookType == BookType.TEXT &&
                    previousItem != null &&
                    previousItem.location.lastPathSegment().firstPathSegment() ==
                    item.location.lastPathSegment().firstPathSegment() -> {
                currentBinding.chapterText.setVisible(false)
            }

            // Each item's chapter id is resolved with its own progression, so two locations can
            // share a chapter even when their page parity differs.
            bookType == BookType.IMAGE &&
                    previousItem != null &&
                    holder.adapter.formatter.resolveChapterId(item.location, progression) ==
                    holder.adapter.formatter.resolveChapterId(
                        previousItem.location,
                        previousProgression
                    ) -> {
                currentBinding.chapterText.setVisible(false)
            }

            // Two items with null page numbers count as equal here, so the second one's header is
            // hidden.
            bookType == BookType.INTERACTIVE &&
                    previousItem != null &&
                    previousItem.pageNumber == item.pageNumber -> {
                currentBinding.chapterText.setVisible(false)
            }

            else -> {
                // Rows are recycled, so the header must be shown again explicitly after an earlier
                // bind may have hidden it.
                currentBinding.chapterText.setVisible(true)

                val currentHolderView = currentBinding.chapterText
                with(currentHolderView) {
                    val currentRoot = currentBinding.root
                    when (bookType) {
                        BookType.TEXT -> {
                            text = holder.adapter.formatter.getChapterTitleForHref(
                                currentRoot.context,
                                item.location,
                                progression
                            )
                        }

                        BookType.IMAGE -> {
                            text = holder.adapter.formatter.getChapterTitleForHref(
                                currentRoot.context,
                                item.location,
                                progression
                            )
                            // An image-book item whose chapter title resolves to an empty string
                            // ends up with no header at all.
                            currentHolderView.setVisible(text.isNotEmpty())
                        }

                        BookType.INTERACTIVE -> {
                            val pageNumber = item.pageNumber
                            text = if (pageNumber != null) {
                                // The page number is shifted down by 2. Page 1 becomes -1 and
                                // shows the cover label, page 2 becomes 0 and shows the info
                                // label, and page 5 is shown as page 3. A null page number leaves
                                // the header text null.
                                when (val page = pageNumber - 2) {
                                    -1 -> currentRoot.context.getString(R.string.elpr_book_cover)
                                    0 -> currentRoot.context.getString(R.string.elpr_book_info)
                                    else -> currentRoot.context.getString(R.string.elpr_page_format, page)
                                }
                            } else {
                                null
                            }
                        }

                        else -> Unit
                    }
                }
            }
        }

        holder.binding.dateText.text = DateFormatter.format(
            item.timestamp,
            "yyyy-MM-dd HH:mm:ss"
        )

        val isHighlight = item is HighlightItem

        when {
            isHighlight -> {

                // The span covers the whole quoted text, from 0 to its length.
                val highlight = (item as HighlightItem).highlight

                holder.binding.contentText.apply {
                    text = SpannableString(highlight.content.highlight).apply {
                        val highlightColor = highlight.color

                        // Colours 0 to 4 are shown as highlights, 5 and 6 as underlines
                        val style = when (highlightColor.ordinal) {
                            0, 1, 2, 3, 4 -> HighlightStyle.HIGHLIGHT

                            5, 6 -> HighlightStyle.UNDERLINE

                            else -> throw NoWhenBranchMatchedException()
                        }
                        when (style) {
                            // Color.parseColor throws IllegalArgumentException if the stored hex
                            // string cannot be parsed.
                            HighlightStyle.HIGHLIGHT -> setSpan(
                                BackgroundColorSpan(Color.parseColor(highlightColor.hex)),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            // Uses the package's own UnderlineSpan, which draws a coloured stroke
                            // below the text rather than the platform's text underline.
                            HighlightStyle.UNDERLINE -> setSpan(
                                UnderlineSpan(Color.parseColor(highlightColor.hex)),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                    }
                    // The content view has to be shown again because the note branch hides it on
                    // recycled rows.
                    setVisible(true)
                }

                holder.binding.noteText.apply {
                    text = highlight.note
                    // An empty note collapses the note view with GONE, so it takes up no space in
                    // the row.
                    visibility = if (highlight.note.isEmpty()) View.GONE else View.VISIBLE
                }
            }

            item is NoteItem -> {
                holder.binding.contentText.setVisible(false)

                holder.binding.noteText.apply {
                    val note = (item as NoteItem).note
                    text = note.note
                    visibility = if (note.note.isEmpty()) View.GONE else View.VISIBLE
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }

        // The row, the edit button and the delete button each get a listener that carries the
        // adapter, the current item and a distinct code of 0, 1 or 2. The listeners are rebuilt on
        // every bind so that a recycled row never refers to a stale item.
        holder.binding.root.setOnClickListener(NoteClickListener(holder.adapter, item, 0))
        holder.binding.editButton.setOnClickListener(NoteClickListener(holder.adapter, item, 1))
        holder.binding.deleteButton.setOnClickListener(NoteClickListener(holder.adapter, item, 2))
    }

    // Dependencies are resolved from the global Koin context
    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Resolved once, on first access from either binding path, and synchronized so that concurrent
     * first accesses share a single instance.
     */
    val formatter: ReadingOrderIndexer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ReadingOrderIndexer>()
    }
}
