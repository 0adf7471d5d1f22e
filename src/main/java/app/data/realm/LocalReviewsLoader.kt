package app.data.realm

import app.epub.ReaderConstants

import io.realm.s

object LocalReviewsLoader {
    fun loadLocalReviews(): List<ReviewSyncItem> {
        val realm = s.L()
        val query = realm.P(BookDownloader::class.java)
        query.b(ReaderConstants.userId, "userId")
        query.b(ReaderConstants.bookId, "bookId")
        // Rows are copied into ReviewSyncItem because managed Realm objects can't be read once the
        // Realm is closed.
        val items = query
            .d()
            .map {
                ReviewSyncItem(it.id, it.bookId, it.userId, it.lastAccessed, it.maxProgress, it.totalReadingTime, it.totalViews, it.createdAt, it.updatedAt)
            }

        realm.close()
        return items
    }
}
