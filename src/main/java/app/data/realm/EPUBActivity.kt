/*
 * Immutable Parcelable record of one book's reading activity for one user; @Parcelize generates
 * the parceling code.
 */
package app.data.realm

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class EPUBActivity(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val lastAccessed: Long?,
    val maxProgress: Int?,
    val totalReadingTime: Int,
    val totalViews: Int,
) : Parcelable
