package format

import android.content.Context
import app.notes2.EpubNote
import com.ralravik.eclass.R
import org.json.JSONArray
import reader.epub.SyncStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The reader's date formatting, and the reading of the notes that the e-book server sends.
 */
object DateFormatter {
    /** [millis] written with [pattern] in the default locale and time zone. */
    @JvmStatic
    fun format(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String = format(millis, pattern)

    /** A reading time of [seconds] in hours and minutes: 3720 gives "1 h 2 min". */
    @JvmStatic
    fun formatDuration(seconds: Int, context: Context): String {
        val minutes = seconds / 60
        return context.getString(R.string.elpr_duration_format, minutes / 60, minutes % 60)
    }

    /**
     * The notes of a server reply, all marked NONE (in step with the server). id, book_id, user_id,
     * href and note are required; cfi_range, page_num and content may be absent, date gives 0.
     */
    @JvmStatic
    fun parseNotes(notesArray: JSONArray): ArrayList<EpubNote> {
        val notes = ArrayList<EpubNote>()
        for (i in 0 until notesArray.length()) {
            val n = notesArray.getJSONObject(i)
            notes.add(
                EpubNote(
                    id = n.getString("id"),
                    bookId = n.getInt("book_id"),
                    userId = n.getInt("user_id"),
                    href = n.getString("href"),
                    cfiRange = if (n.isNull("cfi_range")) null else n.optString("cfi_range", null),
                    pageNum = if (n.has("page_num") && !n.isNull("page_num")) n.getInt("page_num") else null,
                    content = n.optString("content", ""),
                    date = n.optLong("date", 0L),
                    note = n.getString("note"),
                    pendingSyncStatus = SyncStatus.NONE
                )
            )
        }
        return notes
    }
}
