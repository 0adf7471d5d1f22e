/*
 * Imports an EPUB file as a book. It parses the file, copies the parsed book, chapters, pages and
 * glossary terms into the app's models under the caller's book id, saves them in one call off the
 * main thread and returns the book. Parsing must succeed before anything is mapped or saved, so a
 * failed import writes nothing. Loading goes through BookLoader by id.
 */
package app.books

import androidx.fragment.app.FragmentActivity
import app.book2.Book
import app.book2.BookSummary
import hk.obnelor.elibraryplusreader.utils.EpubBookParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger.Logger2
import reader.epub.BookType
import reader.toc.Chapter
import vocabulary.GlossaryTerm

class BookImporter {
    suspend fun importBook(activity: FragmentActivity, filePath: String, bookId: Int): Book {
        // A parse failure is logged with the file path and rethrown, so the caller sees the
        // original exception and nothing is saved.
        val pkgResult = EpubBookParser().parseEpub(activity, filePath).getOrElse { e ->
            Logger2.d(e, "[BookImport] Failed to import book from file: $filePath")
            throw e
        }

        // The stored file path is the one the caller passed, and a missing book type falls back to
        // TEXT.
        val book = Book(
            id = bookId,
            title = pkgResult.book.title,
            author = pkgResult.book.author,
            contributors = pkgResult.book.contributors,
            description = pkgResult.book.description,
            publisher = pkgResult.book.publisher,
            publishDate = pkgResult.book.publishDate,
            coverPath = pkgResult.book.coverPath,
            filePath = filePath,
            language = pkgResult.book.language,
            rights = pkgResult.book.rights,
            isbn = pkgResult.book.isbn,
            totalPages = pkgResult.book.totalPages,
            lastReadPosition = pkgResult.book.lastReadPosition,
            category = pkgResult.book.category,
            fileSize = pkgResult.book.fileSize,
            version = pkgResult.book.version,
            importedAt = pkgResult.book.importedAt,
            bookType = pkgResult.book.bookType?: BookType.TEXT, structure = pkgResult.book.structure,
            displaySettings = pkgResult.book.displaySettings
        );
        // Chapters, pages and glossary terms keep their parsed ids but take the caller's bookId,
        // which ties each row to this book.
        val chapters = pkgResult.chapters.map {
            Chapter(
                id = it.id,
                bookId = bookId,
                title = it.title,
                href = it.href,
                progression = it.progression,
                depth = it.depth,
            )
        }
        val pages = pkgResult.pages.map {
            BookSummary(
                id = it.id,
                bookId = bookId,
                chapterId = it.chapterId,
                pageNumber = it.pageNumber,
                href = it.href,
                headContent = it.headContent,
                bodyContent = it.bodyContent,
                pageType = it.pageType,
            )
        }

        val glossarys = pkgResult.glossaries.map {
            GlossaryTerm(
                id = it.id,
                bookId = bookId,
                chapterId = it.chapterId,
                chapterTitle = it.chapterTitle,
                term = it.term,
                wording = it.wording,
                partOfSpeech = it.partOfSpeech,
                definition = it.definition,
                read = it.read
            )
        }
        // Saving runs on the IO dispatcher, and this function suspends until it finishes, so the
        // returned book has already been saved.
        withContext(Dispatchers.IO) {
            saveParsedBook(book, chapters, pages, glossarys)
        }
        return book
    }

    /** The book imported under [bookId], or null when there is none. */
    fun loadBook(bookId: Int): Book? = BookLoader(bookId).load()
}
