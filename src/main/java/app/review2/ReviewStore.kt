package app.review2

import app.convert.ReviewConverter
import app.epub.ReaderConstants
import bookmarks.sync.ResetPendingTransaction
import io.realm.Realm
import io.realm.kotlin.where
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reader.epub.SyncStatus

/**
 * Converts before closing because managed Realm objects become unusable once their Realm closes.
 */
fun queryPendingReviews(pendingSyncStatus: SyncStatus): List<Review> {
    val realm = Realm.getDefaultInstance()
    val reviews = realm.where<ReviewEntity>()
        .equalTo(ReviewEntity::pendingSyncStatus.name, pendingSyncStatus.name)
        .findAll()
        .map { ReviewConverter.toReview(it) }
    realm.close()
    return reviews
}

suspend fun syncReviews(reviews: List<Review>, isLocal: Boolean) {
    withContext(Dispatchers.IO) {
        // One transaction for the whole batch: a throw writes nothing, and use still closes the
        // Realm.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                reviews.forEach { review ->
                    val existingReview = r.where<ReviewEntity>()
                        .equalTo(ReviewEntity::id.name, review.id)
                        .findFirst()
                    // Pending deletes are never overwritten. A local batch also leaves any row
                    // with a pending edit untouched, while a remote batch replaces it.
                    if (existingReview != null) {
                        // If the local review is pending deletion or edit, don't proceed.
                        if (
                            existingReview.pendingSyncStatus == SyncStatus.PENDING_DELETE.name ||
                            (isLocal && existingReview.pendingSyncStatus != SyncStatus.NONE.name)
                        ) {
                            return@forEach
                        }
                        // or else, delete the old one.
                        existingReview.deleteFromRealm()
                    }
                    // Copy the new item to Realm
                    r.copyToRealmOrUpdate(ReviewConverter.toEntity(review))
                }
            }
        }
    }
}

/**
 * The reviews' local store, as ReviewSyncRepository and RecordsRefresher use it: the functions
 * above, plus single deletes, the rating summary and the server's full list.
 */
class ReviewStore {
    fun queryPendingReviews(pendingSyncStatus: SyncStatus): List<Review> =
        app.review2.queryPendingReviews(pendingSyncStatus)

    suspend fun syncReviews(reviews: List<Review>, isLocal: Boolean) =
        app.review2.syncReviews(reviews, isLocal)

    /** Removes the stored review with this id (a temporary local copy), if any. */
    fun deletePendingReview(reviewId: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.where<ReviewEntity>().equalTo(ReviewEntity::id.name, reviewId).findAll().deleteAllFromRealm()
            }
        }
    }

    /**
     * Stores the rating summary as the open book's (the reply it comes in is always about the open
     * book), one row per book.
     */
    fun updateMeta(meta: ReviewMeta) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.insertOrUpdate(BookReviewEntity().also {
                    it.id = ReaderConstants.bookId
                    it.bookId = ReaderConstants.bookId
                    it.averageStarRating = meta.averageStarRating
                    it.totalReviews = meta.totalReviews
                })
            }
        }
    }

    /**
     * Stores the server's reviews of the open book, dropping the stored ones that have no pending
     * change (see ResetPendingTransaction).
     */
    fun saveReviews(reviews: List<Review>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(ResetPendingTransaction(realm, reviews, 3))
        }
    }
}
