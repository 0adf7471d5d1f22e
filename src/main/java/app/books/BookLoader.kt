package app.books

import app.book2.Book
import com.google.gson.Gson
import io.realm.Realm

/** Reads back the book that BookImporter stored under [bookId]; null when none was imported. */
class BookLoader(private val bookId: Int) {

    fun load(): Book? {
        return Realm.getDefaultInstance().use { realm ->
            val row = realm.where(StoredBook::class.java).equalTo("id", bookId).findFirst()
            row?.let { Gson().fromJson(it.json, Book::class.java) }
        }
    }
}
