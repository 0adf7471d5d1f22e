package app.ebook.sync

import com.google.gson.annotations.SerializedName

/**
 * A changed note, sent with its id; spine_index holds the note's href.
 */
data class UpdateNoteRequest(
    @SerializedName("user_id") val userId: Int,
    @SerializedName("book_id") val bookId: Int,
    @SerializedName("date") val createdAt: Long,
    @SerializedName("page_num") val pageNum: Int?,
    @SerializedName("id") val noteId: String,
    @SerializedName("spine_index") val spineIndex: String,
    @SerializedName("cfi_range") val cfiRange: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("note") val note: String,
    @SerializedName("device_type") val deviceType: String = "app"
)
