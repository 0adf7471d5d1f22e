package app.data.realm

import app.device.AppUtils
import io.realm.Realm
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One stretch of reading, kept until ProgressSyncService has sent it: how far the reader got
 * ([progress], [cfiRange], [pageNum], the text there) between [startTimestamp] and [endTimestamp].
 */
data class ProgressLog(
    val id: String,
    val bookId: Int,
    val userId: Int,
    val progress: Int,
    val cfiRange: String?,
    val pageNum: Int?,
    val content: String?,
    val startTimestamp: Long,
    val endTimestamp: Long,
)

/** Stores [log], replacing the stored log with the same id. */
fun LocalReviewsLoader.saveLog(log: ProgressLog) {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            r.insertOrUpdate(ProgressLogEntity().also {
                it.id = log.id
                it.bookId = log.bookId
                it.userId = log.userId
                it.progress = log.progress
                it.cfiRange = log.cfiRange
                it.pageNum = log.pageNum
                it.content = log.content
                it.startTimestamp = log.startTimestamp
                it.endTimestamp = log.endTimestamp
            })
        }
    }
}

/** Every stored progress log, oldest first. */
fun LocalReviewsLoader.loadPendingLogs(): List<ProgressLog> {
    Realm.getDefaultInstance().use { realm ->
        return realm.where(ProgressLogEntity::class.java).findAll().map {
            ProgressLog(it.id, it.bookId, it.userId, it.progress, it.cfiRange, it.pageNum, it.content, it.startTimestamp, it.endTimestamp)
        }.sortedBy { it.startTimestamp }
    }
}

/** Removes the stored progress logs with these ids. */
fun LocalReviewsLoader.deleteLogs(ids: List<String>) {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            r.where(ProgressLogEntity::class.java).`in`("id", ids.toTypedArray()).findAll().deleteAllFromRealm()
        }
    }
}

/** Stores the server's reading activity of a book (the row ObservedReviewsFlow watches). */
fun LocalReviewsLoader.saveBookProgress(activity: EPUBActivity) {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            r.insertOrUpdate(BookRealm().also {
                it.id = activity.id
                it.bookId = activity.bookId
                it.userId = activity.userId
                it.lastAccessed = activity.lastAccessed
                it.maxProgress = activity.maxProgress
                it.totalReadingTime = activity.totalReadingTime
                it.totalViews = activity.totalViews
            })
        }
    }
}

/**
 * The reading activity in the e-book server's JSON: book_id and user_id are required, the rest
 * may be absent; last_accessed is epoch milliseconds or a "yyyy-MM-dd HH:mm:ss" time.
 */
fun AppUtils.parseBookProgress(json: String): EPUBActivity {
    val o = JSONObject(json)
    val bookId = o.getInt("book_id")
    val userId = o.getInt("user_id")
    val lastAccessed = if (o.isNull("last_accessed")) null else o.optString("last_accessed").let { text ->
        text.toLongOrNull() ?: runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text)?.time
        }.getOrNull()
    }
    return EPUBActivity(
        id = o.optString("id", "$userId-$bookId"),
        bookId = bookId,
        userId = userId,
        lastAccessed = lastAccessed,
        maxProgress = if (o.isNull("max_progress")) null else o.optInt("max_progress"),
        totalReadingTime = o.optInt("total_reading_time", 0),
        totalViews = o.optInt("total_views", 0),
    )
}
