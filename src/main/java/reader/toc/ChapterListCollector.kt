package reader.toc

import kotlinx.coroutines.flow.FlowCollector

// Pushes the collected lists into the chapter adapter: 0 the chapters, 1 the notes and
// highlights, any other value the bookmarks.
@Suppress("UNCHECKED_CAST")
fun ChapterListCollector(
   arity: Int,
   instance: TableOfContentsFragment
) : FlowCollector<Any?> = when (arity) {
   0 -> FlowCollector { value ->
      instance.chapterAdapter.submitList(value as List<Nothing>)
   }
   // Arity 1 expects a Pair of notes and highlights, as combined in the fragment; any other value
   // throws on the cast.
   1 -> FlowCollector { value ->
      val (notes, highlights) = value as Pair<List<Nothing>, List<Nothing>>
      instance.chapterAdapter.notes = notes
      instance.chapterAdapter.highlights = highlights
   }
   else -> FlowCollector { value ->
      instance.chapterAdapter.bookmarks = value as List<Nothing>
   }
}
