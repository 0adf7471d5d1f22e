package app.data.realm

import app.epub.ReaderConstants

import io.realm.Realm

object LocalReviewsLoader {
    fun loadLocalReviews(): List<EPUBActivity> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(BookRealm::class.java)
        query.equalTo("userId", ReaderConstants.userId)
        query.equalTo("bookId", ReaderConstants.bookId)
        // Rows are copied into EPUBActivity because managed Realm objects can't be read once the
        // Realm is closed.
        val items = query
            .findAll()
            .map {
                EPUBActivity(it.id, it.bookId, it.userId, it.lastAccessed, it.maxProgress, it.totalReadingTime, it.totalViews)
            }

        realm.close()
        return items
    }
}
