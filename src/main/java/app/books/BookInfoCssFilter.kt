package app.books

import ba.w_2
import java.util.zip.ZipEntry

class BookInfoCssFilter(private val bookInfoOnly: Boolean) : (ZipEntry) -> Boolean {
    override fun invoke(entry: ZipEntry): Boolean {
        // Both modes test book_info.css with opposite results, so they never select the same
        // entry.
        return if (bookInfoOnly) {
            w_2.J(entry.name, "book_info.css", true)
        } else {
            w_2.J(entry.name, ".css", true) &&
                    !w_2.J(entry.name, "book_info.css", true)
        }
    }
}
