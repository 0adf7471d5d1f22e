/*
 * Holds one imported book's metadata, file location, reading progress, optional EPUB structure and
 * display settings, and flattens them into an Android Parcel. writeToParcel writes the fields in a
 * fixed order, and whatever CREATOR builds must read them back in exactly that order.
 */
package app.book2

import android.os.Parcel
import android.os.Parcelable
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import reader.epub.EpubStructure

/**
 * totalPages is the only var, so it can change after construction, and equals, hashCode and copy
 * then use the new value.
 */
data class Book(
  val id                 : Int,
  val title              : String,
  val author             : String,
  val contributors       : List<String>,
  val description        : String?,
  val publisher          : String?,
  val publishDate        : String?,
  val coverPath          : String?,
  val filePath           : String,
  val language           : String?,
  val rights             : String?,
  val isbn               : String?,
  var totalPages         : Int,
  val lastReadPosition   : Int,
  val category           : String?,
  val fileSize           : Long,
  val version            : String?,
  val importedAt         : Long,
  val bookType           : BookType,
  val structure          : EpubStructure?,
  val displaySettings    : EpubDisplaySettings,
) : Parcelable {

  override fun writeToParcel(
    dest : Parcel,
    flags: Int,
  ) {
    dest.writeInt(id)
    dest.writeString(title)
    dest.writeString(author)
    dest.writeStringList(contributors)
    dest.writeString(description)
    dest.writeString(publisher)
    dest.writeString(publishDate)
    dest.writeString(coverPath)
    dest.writeString(filePath)
    dest.writeString(language)
    dest.writeString(rights)
    dest.writeString(isbn)
    dest.writeInt(totalPages)
    dest.writeInt(lastReadPosition)
    dest.writeString(category)
    dest.writeLong(fileSize)
    dest.writeString(version)
    dest.writeLong(importedAt)
    dest.writeString(bookType.name)
    // The nullable structure is preceded by a presence flag, 1 then its own fields, or just 0 when
    // null, so a reader must check that int first; bookType goes just before it as its enum name.
    structure?.let {
      dest.writeInt(1)
      it.writeToParcel(dest, flags)
    } ?: dest.writeInt(0)
    displaySettings.writeToParcel(dest, flags)
  }

  override fun describeContents(): Int = 0

  companion object {
    @Suppress("UNCHECKED_CAST")
    @JvmField val CREATOR: Parcelable.Creator<Book> =
      com.google.android.gms.common.api.ReaderParcelableCreator(17) as Parcelable.Creator<Book>
  }
}
