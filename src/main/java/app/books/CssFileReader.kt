/*
 * Loads the book's record off the main thread, opens its file as a ZIP and returns the text of
 * each CSS entry chosen by BookInfoCssFilter, read through ZipEntryTextReader with kind 0.
 */
package app.books

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.zip.ZipFile

/**
 * Reads CSS files from a book ZIP
 */
class CssFileReader(
    private val repository: BookImporter,
    private val bookId: Int,
    private val bookInfoOnly: Boolean
) {
    suspend operator fun invoke(): List<String> {
        // Any exception, such as a missing or unreadable file, is logged and becomes an empty
        // list, the same result as an unknown book.
        return try {
            val book = withContext(Dispatchers.IO) {
                repository.loadBook(bookId)
            } ?: return emptyList()

            // The reader uses zipFile, so toList must build the list inside use, before the ZIP
            // closes.
            ZipFile(book.filePath).use { zipFile ->
                zipFile.entries().iterator().asSequence()
                    .filter(BookInfoCssFilter(bookInfoOnly))
                    .map(ZipEntryTextReader(zipFile, 0))
                    .toList()
                    .also { files ->
                        Timber.d("Found ${files.size} CSS files")
                    }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to read CSS files for book: $bookId")
            emptyList()
        }
    }
}
