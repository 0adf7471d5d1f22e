package realm

import io.realm.Realm

/** Keeps the books' information (BookEntity rows), one per book id. */
class BookDao {
    fun saveBook(book: BookEntity) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r -> r.insertOrUpdate(book) }
        }
    }
}

/** The stored information of book [bookId], or null when none was fetched. */
fun findBookInfo(bookId: Int): BookEntity? {
    Realm.getDefaultInstance().use { realm ->
        return realm.where(BookEntity::class.java).equalTo("id", bookId).findFirst()?.let { realm.copyFromRealm(it) }
    }
}
