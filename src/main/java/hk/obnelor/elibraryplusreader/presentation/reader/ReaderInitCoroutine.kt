/*
 * Fetches the configured book and stores its generated info HTML, in light theme, in bookPath; a
 * failing fetch or build leaves bookPath unchanged.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import app.bookinfo.BookInfoHtml
import app.epub.ReaderConstants
import reader.epub.ReaderTheme

suspend fun ReaderFragment.initReaderCoroutine() {
    val book = try {
        bookmarks.fetchBook(ReaderConstants.bookId)
    } catch (_: Exception) {
        return
    }

    try {
        bookPath = BookInfoHtml.buildBookInfoHtml(requireContext(), book, getReadingMode(), ReaderTheme.LIGHT, ReaderConstants.role)
    } catch (e: Exception) {
        // Failures are ignored
    }
}
