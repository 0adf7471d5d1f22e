package app.glossary

import app.annotations.HighlightItem
import app.annotations.ListItem
import app.annotations.NoteItem
import app.notes.FilterState
import reader.toc.Chapter

/**
 * Combine steps of the notes list, chosen by kind: 1 adds the chosen chapter to a FilterState;
 * any other value keeps the items whose highlighted text or note contains the search query (case
 * ignored; an empty query keeps them all).
 */
class CombineTransform<A, B, R>(private val kind: Int) : suspend (A, B) -> R {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(first: A, second: B): R {
        return when (kind) {
            1 -> (first as FilterState).copy(chapter = second as Chapter?) as R
            else -> {
                val items = first as List<ListItem>
                val query = second as String
                if (query.isEmpty()) return items as R
                items.filter { item ->
                    when (item) {
                        is HighlightItem -> item.highlight.content.highlight.contains(query, true) ||
                                item.highlight.note.contains(query, true)
                        is NoteItem -> item.note.note.contains(query, true) ||
                                item.note.content.contains(query, true)
                    }
                } as R
            }
        }
    }
}
