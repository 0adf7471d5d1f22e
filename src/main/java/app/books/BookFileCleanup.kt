/*
 * Gathers the audio and text paths of every stored BookFile record, runs a Realm transaction with
 * those records, then deletes the gathered files from disk.
 */
package app.books

import app.book2.BookFile
import com.ralravik.eclass.paymentByTng.CallbackDispatcher
import io.realm.Realm
import java.io.File

class BookFileCleanup {

    suspend fun cleanUp() {
        Realm.getDefaultInstance().use { realm ->
            val books = realm.where(BookFile::class.java).findAll()
            val audioPaths = ArrayList<String>()
            val textPaths = ArrayList<String>()
            for (book in books) {
                audioPaths.add(book.audioPath)
                val textPath = book.textPath
                if (null != textPath) {
                    textPaths.add(textPath)
                }
            }
            // Paths are collected beforehand, so the file deletions below don't read from the
            // query results after the transaction.
            realm.executeTransaction(CallbackDispatcher(books, 18))
            for (path in audioPaths) File(path).delete()
            for (path in textPaths) File(path).delete()
        }
    }
}
