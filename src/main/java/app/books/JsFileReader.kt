/*
 * Loads the book's record off the main thread, opens its file as a ZIP and returns the text of
 * every entry whose name ends in .js, read through ZipEntryTextReader with kind 1.
 */
package app.books

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.zip.ZipFile

/**
 * Reads JavaScript files from a book ZIP
 */
class JsFileReader(
    private val repository: BookImporter,
    private val bookId: Int
) {
    suspend operator fun invoke(): List<String> {
        // Any exception is logged and turns into an empty list, as does an unknown book.
        return try {
            val book = withContext(Dispatchers.IO) {
                repository.loadBook(bookId)
            } ?: return emptyList()

            // Unlike the CSS filter, the .js match is case-sensitive, and toList runs inside use
            // so reading finishes before the ZIP closes.
            ZipFile(book.filePath).use { zipFile ->
                zipFile.entries().iterator().asSequence()
                    .filter { it.name.endsWith(".js") }
                    .map(ZipEntryTextReader(zipFile, 1))
                    .toList()
                    .also { files ->
                        Timber.d("Found ${files.size} JS files")
                    }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to read JS files for book: $bookId")
            emptyList()
        }
    }
}
