package app.notes

import app.notes2.EpubNote
import reader.highlight.EpubHighlight

/** First step of the notes filter: the current highlights and notes, with no filter set yet. */
class ItemsCombiner : suspend (List<EpubHighlight>, List<EpubNote>) -> FilterState {
    override suspend fun invoke(highlights: List<EpubHighlight>, notes: List<EpubNote>): FilterState =
        FilterState(highlights = highlights, notes = notes)
}
