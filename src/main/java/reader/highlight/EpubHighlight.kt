/*
 * Models a highlight in an EPUB book: where it sits (href plus CFI range), the selected text with
 * its context, style, color, an editable note, a timestamp and a sync state. The secondary
 * constructor takes only what the selection supplies and fills in the book, user, time and sync
 * state. writeToParcel flattens every field, including the nested content, into a Parcel.
 */
package reader.highlight

import android.os.Parcel
import android.os.Parcelable
import app.epub.ReaderConstants
import com.google.android.gms.common.api.ReaderParcelableCreator
import reader.epub.SyncStatus
import java.util.UUID

data class EpubHighlight(
    val highlightId: String,
    val bookId: Int,
    val userId: Int,
    val href: String,
    val cfiRange: String,
    val content: HighlightContent,
    val type: HighlightStyle,
    val color: HighlightColor,
    var note: String,
    val date: Long,
    val pendingSyncStatus: SyncStatus
) : Parcelable {

    /**
     * Fills bookId and userId from ReaderConstants at construction time, stamps date with the
     * current time and starts at SyncStatus.NONE. The highlightId defaults to a fresh random UUID.
     */
    constructor(
        highlightId: String = UUID.randomUUID().toString(),
        href: String,
        cfiRange: String,
        content: HighlightContent,
        type: HighlightStyle,
        color: HighlightColor,
        note: String
    ) : this(
        highlightId,
        ReaderConstants.bookId,
        ReaderConstants.userId,
        href,
        cfiRange,
        content,
        type,
        color,
        note,
        System.currentTimeMillis(),
        SyncStatus.NONE
    )

    override fun describeContents() = 0

    /**
     * Field order here is the parcel layout. Any code that reads this parcel must take the same
     * sequence of strings, ints and the long in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int){
        dest.writeString(highlightId)
        dest.writeInt(bookId)
        dest.writeInt(userId)
        dest.writeString(href)
        dest.writeString(cfiRange)
        // Content is written inline with no marker or class name, so its three strings sit
        // directly between cfiRange and the type name.
        content.writeToParcel(dest, flags)
        dest.writeString(type.name)
        dest.writeString(color.name)
        dest.writeString(note)
        dest.writeLong(date)
        dest.writeString(pendingSyncStatus.name)
    }

    companion object {
        @JvmField val CREATOR = ReaderParcelableCreator(23)
    }
}
