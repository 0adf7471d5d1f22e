/*
 * Keeps bookmarks in local storage in step with a remote bookmark service, and stores a pending
 * sync status on each bookmark whenever a server call fails so that it can be retried. Add, update
 * and delete each send one batch request and judge the reply through parseApiResult. On success
 * they write the result back locally with status NONE, or remove the local rows. On a server error
 * or a thrown exception they fall back to savePendingAdds, savePendingUpdates or addPendingDelete.
 * syncPendingBookmarks later reads the stored ADD, UPDATE and DELETE bookmarks and feeds each
 * group back into those same methods, so a retry that fails again simply marks the bookmarks
 * again.
 */
package app.book

import app.ebook.sync.BookmarkService
import app.ebook.sync.DeleteBookmarkRequest
import mapping.toCreateRequest
import mapping.toUpdateRequest
import app.util5.ReaderUtils
import bookmarks.sync.BookmarkRepository
import bookmarks.sync.EpubBookmark
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import retrofit2.Response
import com.google.gson.JsonObject
import org.json.JSONObject
import reader.epub.SyncStatus

/**
 * bookmarkService makes the remote calls and realmDao holds the local copies, which carry the
 * pending sync status.
 */
class BookmarkSync(
    private val bookmarkService: BookmarkService,
    private val realmDao: BookmarkRepository,

) {

    /**
     * Sends all given bookmarks in one create request. On success, each server bookmark replaces
     * the local one at the same index and is saved with status NONE, with the UI notified.
     * replacedCount counts finished replacements so that the catch path re-marks only the
     * remainder.
     */
    suspend fun addBookmarks(bookmarks: List<EpubBookmark>) {
        AppLogger.logger.info("[BOOKMARK] Add bookmarks: $bookmarks")
        var replacedCount = 0
        try {
            val request = bookmarks.map { it.toCreateRequest() }
            val response = bookmarkService.createBookmarks(request)
            val result = parseApiResult(response)
            if (result.first) {
                // The body is parsed again from its Gson string form into org.json so that the
                // returned array can be read with optJSONArray.
                val responseData = JSONObject(response.body().toString())
                val bookmarksArray = responseData.optJSONArray("bookmarks")
                if (bookmarksArray != null) {
                    val newBookmarks = ReaderUtils.parseHighlights(bookmarksArray)
                    // Server bookmarks come back in the same order as the local ones that were sent
                    for (i in 0 until newBookmarks.size) {
                        // Only the first newBookmarks.size local bookmarks are handled here. For
                        // example, if 3 are sent and 2 come back, the third is neither replaced
                        // nor marked pending, and any extra server entries are ignored.
                        if (i < bookmarks.size) {
                            val localBookmark = bookmarks[i]
                            val serverBookmark = newBookmarks[i]
                            // The local row is removed by its own id before the server copy is
                            // saved, so a server bookmark with a different id does not leave the
                            // old local row beside it.
                            realmDao.deleteLocal(localBookmark.id)
                            realmDao.saveLocal(
                                listOf(
                                    serverBookmark.withPendingSyncStatus(SyncStatus.NONE)
                                ), updateUi = true
                            )
                            replacedCount++
                            AppLogger.logger.info("[BOOKMARK] ✅ Successfully replaced local bookmark ${localBookmark.id} with server bookmark ${serverBookmark.id}")
                        }
                    }
                } else {
                    AppLogger.logger.warn("[BOOKMARK] ⚠️ No bookmarks returned in response")
                    // The whole batch is marked ADD again, so the next sync resends every bookmark
                    // in it.
                    savePendingAdds(bookmarks)
                }
            } else {
                AppLogger.logger.warn("Bookmark API error: ${result.second}")
                savePendingAdds(bookmarks)
                val bookmarkIds = bookmarks.map { it.id }
                AppLogger.logger.info("[BOOKMARK] 📝 Saved bookmarks locally due to server error: $bookmarkIds")
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that the coroutine stops instead of the cancellation
            // being treated as a network failure.
            if (e is CancellationException) throw e
            AppLogger.logger.error(e, "Network error in addBookmarks")
            // Bookmarks that were already replaced are skipped. For example, if 4 are sent and the
            // failure comes after 2 replacements, drop(2) marks only the last two as ADD.
            savePendingAdds(bookmarks.drop(replacedCount))
            val bookmarkIds = bookmarks.map { it.id }
            AppLogger.logger.info("[BOOKMARK] 📝 Saved bookmarks locally due to network error: $bookmarkIds")
        }
    }

    /**
     * Stores the bookmark with status DELETE and no UI update. A failure in local storage is only
     * logged, so the caller is not told.
     */
    suspend fun addPendingDelete(bookmark: EpubBookmark) {
        val bookmarkWithDeleteStatus =
            bookmark.withPendingSyncStatus(SyncStatus.DELETE)
        try {
            realmDao.saveLocal(listOf(bookmarkWithDeleteStatus), updateUi = false)
            AppLogger.logger.info("[BOOKMARK] 📝 Added to pending delete requests: ${bookmark.id}")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error adding to pending delete requests")
        }
    }

    /**
     * Bookmarks still pending ADD have never reached the server, so they are only removed locally.
     * Every other status, including UPDATE, DELETE and NONE, goes into one server delete request.
     */
    suspend fun deleteBookmarks(bookmarks: List<EpubBookmark>) {
        AppLogger.logger.info("[BOOKMARK] Delete bookmarks: $bookmarks")
        val hasBeenUploaded = bookmarks.filter {
            it.pendingSyncStatus != SyncStatus.ADD
        }
        val isNotUploaded = bookmarks.filter {
            it.pendingSyncStatus == SyncStatus.ADD
        }
        isNotUploaded.forEach { bookmark ->
            realmDao.deleteLocal(bookmark.id)
            AppLogger.logger.info("[BOOKMARK] ✅ Deleted unsynced bookmark locally: ${bookmark.id}")
        }
        // Returning here avoids sending an empty delete request when every bookmark was
        // local-only.
        if (hasBeenUploaded.isEmpty()) {
            AppLogger.logger.info("[BOOKMARK] All bookmarks were unsynced, deleted locally only")
            return
        }
        try {
            val data = hasBeenUploaded.map { bookmark ->
                DeleteBookmarkRequest(
                    id = bookmark.id,
                    user_id = bookmark.userId,
                    book_id = bookmark.bookId
                )
            }
            val response = bookmarkService.deleteBookmarks(data)
            val result = parseApiResult(response)
            if (result.first) {
                // Local rows are removed only after the server confirms the delete.
                hasBeenUploaded.forEach { bookmark ->
                    realmDao.deleteLocal(bookmark.id)
                    AppLogger.logger.info("[BOOKMARK] ✅ Successfully deleted bookmark from server: ${bookmark.id}")
                }
            } else {
                AppLogger.logger.warn("Bookmark API error: ${result.second}")
                // The rows stay in storage with status DELETE, so syncPendingBookmarks will send
                // them again.
                hasBeenUploaded.forEach { bookmark ->
                    addPendingDelete(bookmark)
                }
                val bookmarkIds = hasBeenUploaded.map { it.id }
                AppLogger.logger.info("[BOOKMARK] 📝 Saved delete requests locally due to server error: $bookmarkIds")
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Network error in deleteBookmarks")
            hasBeenUploaded.forEach { bookmark ->
                addPendingDelete(bookmark)
            }
            val bookmarkIds = hasBeenUploaded.map { it.id }
            AppLogger.logger.info("[BOOKMARK] 📝 Saved delete requests locally due to network error: $bookmarkIds")
        }
    }

    /**
     * Overwrites the local copies with status ADD and no UI update. A storage failure is logged
     * and swallowed.
     */
    suspend fun savePendingAdds(bookmarks: List<EpubBookmark>) {
        val updatedBookmarks = bookmarks.map { bookmark ->
            bookmark.withPendingSyncStatus(SyncStatus.ADD)
        }
        try {
            realmDao.saveLocal(updatedBookmarks, updateUi = false)
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error saving bookmarks with pending status")
        }
    }

    /**
     * Same as savePendingAdds, but with status UPDATE, for the update path.
     */
    suspend fun savePendingUpdates(bookmarks: List<EpubBookmark>) {
        val updatedBookmarks = bookmarks.map { bookmark ->
            bookmark.withPendingSyncStatus(SyncStatus.UPDATE)
        }
        try {
            realmDao.saveLocal(updatedBookmarks, updateUi = false)
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error saving bookmarks with update status")
        }
    }


    /**
     * Runs the adds first, then the updates, then the deletes. Each status query runs on
     * Dispatchers.IO. The called methods catch their own server errors, so the outer catch mostly
     * sees failures from these reads and from the local-only deletions in deleteBookmarks, which
     * sit outside that method's try.
     */
    suspend fun syncPendingBookmarks() {
        try {
            AppLogger.logger.info("[BOOKMARK] Starting sync pending bookmarks")
            val addBookmarks =
                withContext(Dispatchers.IO) { realmDao.getBookmarksBySyncStatus(SyncStatus.ADD) }
            AppLogger.logger.info("[BOOKMARK] Found ${addBookmarks.size} bookmarks with ADD status")
            if (addBookmarks.isNotEmpty()) {
                val bookmarkIds = addBookmarks.map { it.id }
                AppLogger.logger.info("[BOOKMARK] Syncing ADD bookmarks: $bookmarkIds")
                addBookmarks(addBookmarks)
            }
            // This query runs after the add step. Bookmarks that failed to add were marked ADD
            // again, so they are not picked up here as updates.
            val updateBookmarks =
                withContext(Dispatchers.IO) { realmDao.getBookmarksBySyncStatus(SyncStatus.UPDATE) }
            AppLogger.logger.info("[BOOKMARK] Found ${updateBookmarks.size} bookmarks with UPDATE status")
            if (updateBookmarks.isNotEmpty()) {
                val bookmarkIds = updateBookmarks.map { it.id }
                AppLogger.logger.info("[BOOKMARK] Syncing UPDATE bookmarks: $bookmarkIds")
                updateBookmarks(updateBookmarks)
            }
            val deleteBookmarks =
                withContext(Dispatchers.IO) { realmDao.getBookmarksBySyncStatus(SyncStatus.DELETE) }
            AppLogger.logger.info("[BOOKMARK] Found ${deleteBookmarks.size} bookmarks with DELETE status")
            if (deleteBookmarks.isNotEmpty()) {
                val bookmarkIds = deleteBookmarks.map { it.id }
                AppLogger.logger.info("[BOOKMARK] Syncing DELETE bookmarks: $bookmarkIds")
                deleteBookmarks(deleteBookmarks)
            }
            AppLogger.logger.info("[BOOKMARK] Sync pending bookmarks completed")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error syncing pending bookmarks")
            AppLogger.logger.info("[BOOKMARK] 📝 Sync pending bookmarks failed, will retry later")
        }
    }

    /**
     * Sends one update request for all given bookmarks. On success, the local copies that were
     * sent, not a server reply, are saved one at a time with status NONE and a UI update.
     */
    suspend fun updateBookmarks(bookmarks: List<EpubBookmark>) {
        AppLogger.logger.info("[BOOKMARK] Update bookmarks: $bookmarks")
        try {
            val request = bookmarks.map { it.toUpdateRequest() }
            val response = bookmarkService.updateBookmarks(request)
            val result = parseApiResult(response)
            if (result.first) {
                bookmarks.forEach { bookmark ->
                    realmDao.saveLocal(
                        listOf(
                            bookmark.withPendingSyncStatus(SyncStatus.NONE)
                        ), updateUi = true
                    )
                    AppLogger.logger.info("[BOOKMARK] ✅ Successfully updated bookmark: ${bookmark.id}")
                }
            } else {
                AppLogger.logger.warn("Bookmark API error: ${result.second}")
                // On failure the bookmarks keep, or get, status UPDATE, so the next sync retries
                // them.
                savePendingUpdates(bookmarks)
                val bookmarkIds = bookmarks.map { it.id }
                AppLogger.logger.info("[BOOKMARK] 📝 Saved bookmarks locally due to server error: $bookmarkIds")
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Network error in updateBookmarks")
            savePendingUpdates(bookmarks)
            val bookmarkIds = bookmarks.map { it.id }
            AppLogger.logger.info("[BOOKMARK] 📝 Saved bookmarks locally due to network error: $bookmarkIds")
        }
    }

    companion object {
        /**
         * Success comes only from a "success" field that is true, and defaults to false when that
         * field is missing. Any parse failure returns false with the exception message. A null
         * body, for example, becomes the string "null", which JSONObject rejects.
         */
        fun parseApiResult(response: Response<JsonObject>): Pair<Boolean, String?> {
            return try {
                val root = JSONObject(response.body().toString())
                val success = root.optBoolean("success", false)
                val errorMsg = root.optString("errorMsg", null)
                Pair(success, errorMsg)
            } catch (e: Exception) {
                Pair(false, e.localizedMessage)
            }
        }
    }
}
