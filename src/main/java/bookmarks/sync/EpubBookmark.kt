package bookmarks.sync

import android.os.Parcel
import android.os.Parcelable
import app.epub.ReaderConstants
import com.google.android.gms.common.api.ReaderParcelableCreator
import reader.epub.SyncStatus
import java.util.UUID

/**
 * Represents a bookmark inside an EPUB document.
 *
 * @property id Unique identifier string (UUID).
 * @property bookId Book id.
 * @property userId User id.
 * @property href EPUB href of the bookmarked location.
 * @property cfiRange CFI range string.
 * @property pageNum Optional page number.
 * @property content Bookmarked text content.
 * @property color Bookmark color.
 * @property date Creation timestamp (millis).
 * @property pendingSyncStatus Local sync state.
 */
data class EpubBookmark(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val href: String,
    val cfiRange: String?,
    val pageNum: Int?,
    val content: String,
    val color: BookmarkColor,
    val date: Long,
    val pendingSyncStatus: SyncStatus
) : Parcelable {
    /**
     * Fills bookId and userId from the current reader state and sets date to the current time, so
     * the values depend on when the bookmark is created. A new bookmark starts with status NONE
     * and a random UUID id unless one is given.
     */
    constructor(
        id: String = UUID.randomUUID().toString(),
        href: String,
        cfiRange: String?,
        pageNum: Int?,
        content: String,
        color: BookmarkColor
    ) : this(
        id = id,
        bookId = ReaderConstants.currentBookId,
        userId = ReaderConstants.currentUserId,
        href = href,
        cfiRange = cfiRange,
        pageNum = pageNum,
        content = content,
        color = color,
        date = System.currentTimeMillis(),
        pendingSyncStatus = SyncStatus.NONE
    )

    fun withPendingSyncStatus(status: SyncStatus): EpubBookmark {
        return copy(pendingSyncStatus = status)
    }

    override fun describeContents(): Int = 0

    /**
     * The write order is the parcel layout, and whatever reads the parcel must read the fields in
     * the same order. Color and sync status are written by enum name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeInt(bookId)
            writeInt(userId)
            writeString(href)
            writeString(cfiRange)
            // A present page number is preceded by a 1 marker
            if (pageNum == null) writeInt(0) else {
                writeInt(1)
                writeInt(pageNum)
            }
            writeString(content)
            writeString(color.name)
            writeLong(date)
            writeString(pendingSyncStatus.name)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<EpubBookmark> =
            ReaderParcelableCreator(20) as Parcelable.Creator<EpubBookmark>
    }
}
