/*
 * Copies each review field one for one between Review and its Realm row, and back again, and reads
 * a book's rating summary from its row.
 */
package app.convert

import app.review2.BookReviewEntity
import app.review2.Review
import app.review2.ReviewEntity
import app.review2.ReviewMeta
import reader.epub.SyncStatus

/**
 * Turns reviews and a book's rating summary into their Realm rows and back; the sync status is
 * kept by name (an unknown name reads back as NONE).
 */
object ReviewConverter {
    @JvmStatic
    fun toEntity(review: Review): ReviewEntity = ReviewEntity().also {
        it.id = review.id
        it.bookId = review.bookId
        it.userId = review.userId
        it.nameZh = review.nameZh
        it.nameEn = review.nameEn
        it.content = review.content
        it.stars = review.stars
        it.likes = review.likes
        it.isLiked = review.isLiked
        it.date = review.date
        // The status is stored as its enum name, so the row does not depend on the enum's order.
        it.pendingSyncStatus = review.pendingSyncStatus.name
    }

    /**
     * The status name must match exactly, case included; a differently cased or unknown name reads
     * back as NONE.
     */
    @JvmStatic
    fun toReview(entity: ReviewEntity): Review = Review(
        id = entity.id,
        bookId = entity.bookId,
        userId = entity.userId,
        nameZh = entity.nameZh,
        nameEn = entity.nameEn,
        content = entity.content,
        stars = entity.stars,
        likes = entity.likes,
        isLiked = entity.isLiked,
        date = entity.date,
        pendingSyncStatus = SyncStatus.entries.firstOrNull { it.name == entity.pendingSyncStatus } ?: SyncStatus.NONE,
    )

    /**
     * The summary takes the row's book ID, average star rating and total review count, in that
     * order.
     */
    @JvmStatic
    fun toReviewMeta(entity: BookReviewEntity): ReviewMeta =
        ReviewMeta(entity.bookId, entity.averageStarRating, entity.totalReviews)
}
