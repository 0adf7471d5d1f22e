/*
 * Holds one book review and its pending sync state as a Parcelable value, so it can be passed in
 * Android bundles.
 */
package app.review2

import android.os.Parcelable
import app.epub.ReaderConstants
import kotlinx.parcelize.Parcelize
import reader.epub.SyncStatus
import java.util.UUID

@Parcelize
data class Review(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val nameZh: String,
    val nameEn: String,
    val content: String,
    val stars: Int,
    val likes: Int,
    val isLiked: Boolean,
    val date: Long,
    val pendingSyncStatus: SyncStatus
) : Parcelable {
    /**
     * Builds a new review by the current user. The id defaults to a random UUID and bookId to the
     * open book. userId always comes from ReaderConstants, and the sync state starts at NONE.
     */
    constructor(
        id: String = UUID.randomUUID().toString(),
        bookId: Int = ReaderConstants.bookId,
        nameZh: String,
        nameEn: String,
        content: String,
        stars: Int,
        likes: Int,
        isLiked: Boolean,
        date: Long,
    ) : this(
        id = id,
        bookId = bookId,
        userId = ReaderConstants.userId,
        nameZh = nameZh,
        nameEn = nameEn,
        content = content,
        stars = stars,
        likes = likes,
        isLiked = isLiked,
        date = date,
        pendingSyncStatus = SyncStatus.NONE
    )
}
