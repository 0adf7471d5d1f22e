/*
 * Holds a book's average star rating and review count, passable in Android bundles.
 */
package app.review2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReviewMeta(
    val bookId: Int,
    val averageStarRating: Double,
    val totalReviews: Int
) : Parcelable
