package app.review2

import app.convert.ReviewConverter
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
