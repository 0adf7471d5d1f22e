/*
 * Picks ZIP entries by case-insensitive name: only book_info.css entries when bookInfoOnly is set,
 * otherwise every other .css entry.
 */
package app.books

import java.util.zip.ZipEntry

class BookInfoCssFilter(private val bookInfoOnly: Boolean) : (ZipEntry) -> Boolean {
    override fun invoke(entry: ZipEntry): Boolean {
        return if (bookInfoOnly) {
            entry.name.endsWith("book_info.css", true)
        } else {
            entry.name.endsWith(".css", true) &&
                    !entry.name.endsWith("book_info.css", true)
        }
    }
}
