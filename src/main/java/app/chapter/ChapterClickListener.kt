package app.chapter

import android.view.View
import reader.toc.Chapter

/**
 * Click on a table-of-contents row: kind 0 is the row itself, 1 its bookmark count and any other
 * value its note count; each hands the row's chapter to the matching action of the adapter.
 */
class ChapterClickListener(
    private val adapter: ChapterAdapter,
    private val chapter: Chapter,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> adapter.onClick(chapter)
            1 -> adapter.onBookmarkCountClick(chapter)
            else -> adapter.onNoteCountClick(chapter)
        }
    }
}
