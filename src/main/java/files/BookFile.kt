package files

import java.io.File

/**
 * The EPUB file of a book on disk, as the reader opens it.
 */
data class BookFile(val path: String) {
    val file: File get() = File(path)
}
