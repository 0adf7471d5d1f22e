package com.google.android.gms.common.api

import android.os.Parcel
import android.os.Parcelable
import app.book2.Book
import bookmarks.sync.BookmarkColor
import bookmarks.sync.EpubBookmark
import kotlinx.parcelize.parcelableCreator
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import reader.epub.EpubStructure
import reader.epub.SyncStatus
import reader.highlight.EpubHighlight
import reader.highlight.HighlightColor
import reader.highlight.HighlightContent
import reader.highlight.HighlightStyle

/**
 * The Parcelable.Creator of several reader classes, chosen by [kind]: 17 Book, 20 EpubBookmark,
 * 23 EpubHighlight, 24 HighlightContent. Each reads the fields in the order the class's
 * writeToParcel writes them.
 */
class ReaderParcelableCreator(private val kind: Int) : Parcelable.Creator<Any> {

    /**
     * Every kind other than 17, 20 and 23 reads a HighlightContent of three strings. Each !! read
     * throws NullPointerException when a null string comes back.
     */
    override fun createFromParcel(source: Parcel): Any = when (kind) {
        // The structure is preceded by an int flag, where nonzero means present and 0 means null.
        // The display settings follow without a flag. valueOf throws IllegalArgumentException on
        // an unknown enum name.
        17 -> Book(
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.createStringArrayList()!!,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readLong(),
            source.readString(),
            source.readLong(),
            BookType.valueOf(source.readString()!!),
            if (source.readInt() != 0) parcelableCreator<EpubStructure>().createFromParcel(source) else null,
            parcelableCreator<EpubDisplaySettings>().createFromParcel(source),
        )
        // pageNum has a presence flag: the ints 1, 12 give 12, while a lone 0 gives null and reads
        // no second int. Colour and status are read by enum name.
        20 -> EpubBookmark(
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            source.readString()!!,
            BookmarkColor.valueOf(source.readString()!!),
            source.readLong(),
            SyncStatus.valueOf(source.readString()!!),
        )
        // The content's three strings are read inline, in the same order that the fallback branch
        // reads them.
        23 -> EpubHighlight(
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            HighlightContent(source.readString()!!, source.readString(), source.readString()),
            HighlightStyle.valueOf(source.readString()!!),
            HighlightColor.valueOf(source.readString()!!),
            source.readString()!!,
            source.readLong(),
            SyncStatus.valueOf(source.readString()!!),
        )
        else -> HighlightContent(source.readString()!!, source.readString(), source.readString())
    }

    /**
     * The element type follows the same kind mapping as createFromParcel, so an array matches the
     * objects created for that kind.
     */
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        17 -> arrayOfNulls<Book>(size)
        20 -> arrayOfNulls<EpubBookmark>(size)
        23 -> arrayOfNulls<EpubHighlight>(size)
        else -> arrayOfNulls<HighlightContent>(size)
    } as Array<Any?>
}
