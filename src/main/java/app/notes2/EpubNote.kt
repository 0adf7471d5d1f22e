/*
 * An immutable, parcelable note tied to a book, a user and a location, holding its text, timestamp
 * and pending sync state.
 */
package app.notes2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import reader.epub.SyncStatus
import java.util.UUID

/**
 * Each instance built without an id gets a fresh random UUID string.
 */
@Parcelize
data class EpubNote(
        val id: String = UUID.randomUUID().toString(),
        val bookId: Int,
        val userId: Int,
        val href: String,
        val cfiRange: String?,
        val pageNum: Int?,
        val content: String,
        val date: Long,
        val note: String,
        val pendingSyncStatus: SyncStatus = SyncStatus.NONE
) : Parcelable {

    /**
     * Prints the label EPUBNote, then every field in declaration order.
     */
    override fun toString(): String {
        return "EPUBNote(id=" + id + ", bookId=" + bookId + ", userId=" + userId + ", href=" + href +
                ", cfiRange=" + cfiRange + ", pageNum=" + pageNum + ", content=" + content + ", date=" + date +
                ", note=" + note + ", pendingSyncStatus=" + pendingSyncStatus + ")"
    }
}
