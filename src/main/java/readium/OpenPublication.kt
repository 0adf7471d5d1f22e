/*
 * Turns a book's EPUB into a ReadiumResult through fixed steps: make sure Readium is initialised,
 * pick the file, retrieve it as an asset, open it as a publication, then optionally attach the
 * app's own parse. Each failing step returns an ErrorResult with its own ErrorType instead of
 * throwing, so callers branch on the result class.
 */
package readium

import app.book2.Book
import app.readium.ErrorResult
import app.readium.ErrorType
import app.readium.ReadiumInitializer
import app.readium.ReadiumPublicationData
import app.readium.ReadiumResult
import app.readium.SuccessResult
import app.service.ServiceRegistrarInitializer
import app.bookinfo.ParseMetadata
import app.readium.EpubParseResult
import com.ralravik.eclass.includes.MyApplication
import files.BookFile
import java.io.File
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import timber.log.Timber

/**
 * Opens the EPUB of [book] (at [bookFile], else at the book's own file path) with the shared
 * Readium opener, and, when [withEnhancedData] is set, adds the app's own parse of the book
 * (chapters, pages, glossaries).
 */
suspend fun openPublication(book: Book, bookFile: BookFile, withEnhancedData: Boolean): ReadiumResult {
    val readium = ReadiumInitializer.instance
    // Because of the short-circuit, initialize runs only when Readium is not yet initialised, and
    // a false return from it ends the call.
    if (!readium.initialized && !readium.initialize(MyApplication.instance)) {
        return ErrorResult("Readium is not initialized", ErrorType.NOT_INITIALIZED)
    }
    // The BookFile is used only if it exists on disk; otherwise book.filePath is tried, and the
    // check below covers both choices.
    val file = bookFile.file.takeIf { it.exists() } ?: File(book.filePath)
    if (!file.exists()) {
        return ErrorResult("Book file not found: ${file.path}", ErrorType.FILE_NOT_FOUND)
    }
    val opener = readium.publicationOpener
        ?: return ErrorResult("Readium is not initialized", ErrorType.NOT_INITIALIZED)
    val retriever = AssetRetriever(MyApplication.instance.contentResolver, readium.httpClient ?: DefaultHttpClient())
    // The return inside getOrElse leaves openPublication itself, not just the lambda.
    val asset = retriever.retrieve(file).getOrElse {
        return ErrorResult(it.message ?: "Cannot open ${file.path}", ErrorType.FILE_NOT_FOUND)
    }
    val publication = opener.open(asset).getOrElse {
        // Closes the retrieved asset before giving up, since no publication is returned that could
        // use it.
        asset.close()
        return ErrorResult(it.message ?: "Cannot parse ${file.path}", ErrorType.PARSE_ERROR)
    }
    Timber.d("[Readium] Opened ${file.name}: ${publication.readingOrder.size} reading order items")
    val service = readium.readiumService
    val enhanced = if (withEnhancedData && service != null) {
        ServiceRegistrarInitializer.parseEnhancedData(service, book)
    } else {
        // Without enhanced data, or with no service, the result still carries an EpubParseResult,
        // with three empty lists and ParseMetadata(null, false).
        EpubParseResult(book, emptyList(), emptyList(), emptyList(), ParseMetadata(null, false))
    }
    return SuccessResult(ReadiumPublicationData(publication, enhanced))
}
