package app.books

import app.book2.BookFile
import com.ralravik.eclass.paymentByTng.CallbackDispatcher
import io.realm.s
import java.io.File

class BookFileCleanup {

    suspend fun cleanUp() {
        s.L().use { realm ->
            val books = realm.P(BookFile::class.java).d()
            val audioPaths = ArrayList<String>()
            val textPaths = ArrayList<String>()
            // A null textPath is skipped. Paths are gathered before books goes to realm.K.
            for (book in books) {
                audioPaths.add(book.audioPath)
                val textPath = book.textPath
                if (null != textPath) {
                    textPaths.add(textPath)
                }
            }
            realm.K(CallbackDispatcher(books, 18))
            // Files are removed only after realm.K; a failed File.delete returns false and is
            // ignored.
            for (path in audioPaths) File(path).delete()
            for (path in textPaths) File(path).delete()
        }
    }
}
