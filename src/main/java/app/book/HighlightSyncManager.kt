/*
 * Keeps highlights stored through RealmHighlightDao in step with the server behind
 * HighlightService, for adds, updates and deletes. Each public method sends its batch and reads
 * the reply with parseResponse. On success it writes the server state back with NONE status. On an
 * error reply or an exception it stores the highlights with ADD, UPDATE or DELETE status instead.
 * That per-highlight status is the state the methods share: deleteHighlights and updateHighlights
 * treat ADD items differently, and syncPendingHighlights reads each status back from the DAO and
 * replays it through the same three methods.
 */
package app.book

import app.ebook.sync.DeleteHighlightRequest
import app.ebook.sync.HighlightService
import app.reader.util.ReaderHelpers
import com.google.gson.JsonObject
import logging.AppLogger.Logger2
import mapping.HighlightMapper
import retrofit2.Response
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import reader.epub.SyncStatus
import reader.highlight.EpubHighlight
import reader.highlight.RealmHighlightDao

/**
 * Holds no state of its own; all pending work lives in the DAO as each highlight's
 * pendingSyncStatus.
 */
class HighlightSyncManager(
        private val highlightService: HighlightService,
        private val realmDao: RealmHighlightDao
) {

    /**
     * Returns the reply's "success" flag and "errorMsg" text, and a missing flag counts as
     * failure. Any exception while reading yields false with the exception's message, so callers
     * only ever branch on the boolean.
     */
    private fun parseResponse(response: Response<JsonObject>): Pair<Boolean, String?> {
        return try {
            val element = response.body()
            // The Gson body is turned into text and reparsed with org.json. A null body becomes
            // the text "null", which is not a JSON object, so parsing throws and the catch answers
            // false.
            val jsonObject = JSONObject(element.toString())
            val success = jsonObject.optBoolean("success", false)
            // With a null fallback, errorMessage stays null when the key is absent, and callers
            // then log it as "null".
            val errorMessage = jsonObject.optString("errorMsg", null)
            Pair(success, errorMessage)
        } catch (e: Exception) {
            Pair(false, e.localizedMessage)
        }
    }

    suspend fun addHighlights(highlights: List<EpubHighlight>) {
        Logger2.info("[HIGHLIGHT] Add highlights: $highlights")
        // Worked case for the catch block below: with five highlights and a failure during the
        // third swap, replacedCount is 2, so drop(2) saves the last three as ADD.
        var replacedCount = 0

        // Any exception other than a cancellation, including one from mapping or parsing, puts
        // the highlights not yet replaced by their server copies back to ADD status.
        try {
            val makeHighlightRequests = highlights.map { HighlightMapper.toCreateRequest(it) }
            val response = highlightService.createHighlights(makeHighlightRequests)
            val (success, errorMessage) = parseResponse(response)
            if (success) {
                // The body is parsed a second time because parseResponse returns only the flag and
                // the message.
                val jsonObject = JSONObject(response.body().toString())
                val highlightsArray = jsonObject.optJSONArray("highlights")
                // A success reply without a "highlights" array leaves no server copies to store,
                // so the whole batch is kept as pending adds.
                if (highlightsArray == null) {
                    Logger2.warn("[HIGHLIGHT] ⚠️ No highlights returned in response")
                    savePendingHighlights(highlights)
                    return
                }

                val serverHighlights = ReaderHelpers.parseHighlights(highlightsArray)

                // Server highlights are matched to local ones by position
                for (serverIndex in 0 until serverHighlights.size) {
                    // Pairing is by index, so the server must answer in request order. Server
                    // entries beyond the local list are skipped: three returned for two sent
                    // ignores the third.
                    if (serverIndex < highlights.size) {
                        val localHighlight = highlights[serverIndex]
                        val serverHighlight = serverHighlights[serverIndex]
                        // The server copy can carry a different id than the local one, so the
                        // local row is removed first. An upsert alone would leave the old row
                        // beside the new one.
                        realmDao.deleteById(localHighlight.highlightId)
                        realmDao.upsert(
                                highlights =
                                        listOf(
                                                serverHighlight.copy(
                                                        pendingSyncStatus = SyncStatus.NONE
                                                )
                                        ),
                                forceSynced = true
                        )
                        replacedCount++
                        Logger2.info(
                                "[HIGHLIGHT] ✅ Successfully replaced local highlight ${localHighlight.highlightId} with server highlight ${serverHighlight.highlightId}"
                        )
                    }
                }
            } else {
                Logger2.warn("Highlight API error: $errorMessage")
                // The whole batch is kept as ADD, so syncPendingHighlights sends it again on its
                // next run.
                savePendingHighlights(highlights)
                Logger2.info(
                        "[HIGHLIGHT] 📝 Saved highlights locally due to server error: ${highlights.map { it.highlightId }}"
                )
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of the batch being re-queued
            // as a network failure.
            if (e is CancellationException) throw e
            Logger2.error(e, "Network error in addHighlights")
            savePendingHighlights(highlights.drop(replacedCount))
            Logger2.info(
                    "[HIGHLIGHT] 📝 Saved highlights locally due to network error: ${highlights.map { it.highlightId }}"
            )
        }
    }

    /**
     * Highlights still marked ADD never reached the server and are removed only locally. The rest
     * go out in one delete request and are removed locally only when it succeeds; otherwise each
     * is marked DELETE for a later retry. An empty list only logs and returns early.
     */
    suspend fun deleteHighlights(highlights: List<EpubHighlight>) {
        Logger2.info("[HIGHLIGHT] Delete highlights: $highlights")

        // Separate highlights by sync status
        val (notSyncedHighlights, syncedHighlights) =
                highlights.partition { it.pendingSyncStatus == SyncStatus.ADD }

        // For highlights that were never sent to server (ADD status), delete locally without API
        // call
        notSyncedHighlights.forEach { highlight ->
            realmDao.deleteById(highlight.highlightId)
            Logger2.info(
                    "[HIGHLIGHT] ✅ Deleted unsynced highlight locally: ${highlight.highlightId}"
            )
        }

        // For highlights that were synced to server, call delete API
        if (syncedHighlights.isEmpty()) {
            Logger2.info("[HIGHLIGHT] All highlights were unsynced, deleted locally only")
            return
        }

        try {
            val deleteRequests =
                    syncedHighlights.map {
                        DeleteHighlightRequest(
                                id = it.highlightId,
                                user_id = it.userId,
                                book_id = it.bookId
                        )
                    }

            val response = highlightService.deleteHighlights(deleteRequests)
            val (success, errorMessage) = parseResponse(response)
            if (success) {
                // Delete synced highlights from local database
                syncedHighlights.forEach { highlight ->
                    realmDao.deleteById(highlight.highlightId)
                    Logger2.info(
                            "[HIGHLIGHT] ✅ Successfully deleted highlight from server: ${highlight.highlightId}"
                    )
                }
            } else {
                // On a failure reply the local rows stay, now marked DELETE, so
                // syncPendingHighlights later passes them back through this same method.
                Logger2.warn("Highlight API error: $errorMessage")
                // Add to pending deletes for synced highlights
                syncedHighlights.forEach { highlight -> addToPendingDeletes(highlight) }
                Logger2.info(
                        "[HIGHLIGHT] 📝 Saved delete requests locally due to server error: ${syncedHighlights.map { it.highlightId }}"
                )
            }
        } catch (e: Exception) {
            // Any exception here, from building the requests to parsing the reply, marks every
            // synced highlight in the batch as DELETE.
            Logger2.error(e, "Network error in deleteHighlights")
            // Add to pending deletes for synced highlights
            syncedHighlights.forEach { highlight -> addToPendingDeletes(highlight) }
            Logger2.info(
                    "[HIGHLIGHT] 📝 Saved delete requests locally due to network error: ${syncedHighlights.map { it.highlightId }}"
            )
        }
    }

    /**
     * Updates can only target highlights the server already knows, so ADD items are created
     * instead of updated.
     */
    suspend fun updateHighlights(highlights: List<EpubHighlight>) {
        Logger2.info("[HIGHLIGHT] Update highlights: $highlights")

        // Highlights that were never sent to server (ADD status) are created instead of updated
        val (notSyncedHighlights, syncedHighlights) =
                highlights.partition { it.pendingSyncStatus == SyncStatus.ADD }
        // Example: [A with ADD, B with UPDATE] sends A through addHighlights and then calls this
        // method again with [B]. That second call has no ADD items, so the recursion goes at most
        // one level deep.
        if (notSyncedHighlights.isNotEmpty()) {
            addHighlights(notSyncedHighlights)
            if (syncedHighlights.isNotEmpty()) updateHighlights(syncedHighlights)
            return
        }

        try {
            // Past the early return, highlights holds no ADD items, so every entry here is one the
            // server already has.
            val updateRequests = highlights.map { HighlightMapper.toUpdateRequest(it) }

            val response = highlightService.updateHighlights(updateRequests)
            val (success, errorMessage) = parseResponse(response)
            // After a successful reply, each highlight is written back with NONE status, one
            // upsert per highlight.
            if (success) {
                // Update successful, now update local database
                highlights.forEach { highlight ->
                    realmDao.upsert(
                            highlights =
                                    listOf(
                                            highlight.copy(pendingSyncStatus = SyncStatus.NONE)
                                    ),
                            forceSynced = true
                    )
                    Logger2.info(
                            "[HIGHLIGHT] ✅ Successfully updated highlight: ${highlight.highlightId}"
                    )
                }
            } else {
                // Failure marks the batch UPDATE, which syncPendingHighlights reads back and
                // resends.
                Logger2.warn("Highlight API error: $errorMessage")
                // Save locally for later retry
                saveUpdatedHighlights(highlights)
                Logger2.info(
                        "[HIGHLIGHT] 📝 Saved highlights locally due to server error: ${highlights.map { it.highlightId }}"
                )
            }
        } catch (e: Exception) {
            Logger2.error(e, "Network error in updateHighlights")
            // Save locally for later retry
            saveUpdatedHighlights(highlights)
            Logger2.info(
                    "[HIGHLIGHT] 📝 Saved highlights locally due to network error: ${highlights.map { it.highlightId }}"
            )
        }
    }

    /**
     * Storage errors are logged and swallowed in all three save helpers, so callers never learn
     * that the pending state was not written. The stored copies differ from the input only in
     * their status.
     */
    private suspend fun savePendingHighlights(highlights: List<EpubHighlight>) {
        try {
            val pendingHighlights =
                    highlights.map { highlight ->
                        highlight.copy(pendingSyncStatus = SyncStatus.ADD)
                    }
            realmDao.upsert(pendingHighlights, forceSynced = false)
        } catch (e: Exception) {
            Logger2.error(e, "Error saving highlights with pending status")
        }
    }

    /**
     * Works like savePendingHighlights but stores UPDATE status.
     */
    private suspend fun saveUpdatedHighlights(highlights: List<EpubHighlight>) {
        try {
            val pendingHighlights =
                    highlights.map { highlight ->
                        highlight.copy(pendingSyncStatus = SyncStatus.UPDATE)
                    }
            realmDao.upsert(pendingHighlights, forceSynced = false)
        } catch (e: Exception) {
            Logger2.error(e, "Error saving highlights with update status")
        }
    }

    /**
     * Handles one highlight per call, so a failed delete batch costs one upsert per highlight.
     */
    private suspend fun addToPendingDeletes(highlight: EpubHighlight) {
        try {
            val pendingHighlight = highlight.copy(pendingSyncStatus = SyncStatus.DELETE)
            realmDao.upsert(listOf(pendingHighlight), forceSynced = false)
            Logger2.info("[HIGHLIGHT] 📝 Added to pending delete requests: ${highlight.highlightId}")
        } catch (e: Exception) {
            Logger2.error(e, "Error adding to pending delete requests")
        }
    }

    /**
     * Replays queued work in the order adds, updates, deletes. Each status is read from the DAO on
     * Dispatchers.IO only after the previous step has finished. Each step catches its own failures
     * and re-marks the highlights, so items that fail stay queued for the next call.
     */
    suspend fun syncPendingHighlights() {
        try {
            // Sync pending additions
            val pendingAdds =
                    withContext(Dispatchers.IO) {
                        realmDao.getHighlightsByStatus(SyncStatus.ADD)
                    }
            if (pendingAdds.isNotEmpty()) {
                addHighlights(pendingAdds)
            }

            // Sync pending updates
            val pendingUpdates =
                    withContext(Dispatchers.IO) {
                        realmDao.getHighlightsByStatus(SyncStatus.UPDATE)
                    }
            if (pendingUpdates.isNotEmpty()) {
                updateHighlights(pendingUpdates)
            }

            // Sync pending deletes
            val pendingDeletes =
                    withContext(Dispatchers.IO) {
                        realmDao.getHighlightsByStatus(SyncStatus.DELETE)
                    }
            if (pendingDeletes.isNotEmpty()) {
                deleteHighlights(pendingDeletes)
            }
        } catch (e: Exception) {
            // Reaching here means a DAO read failed or an exception escaped one of the steps. In
            // that case the remaining steps are skipped until the next call.
            Logger2.error(e, "Error syncing pending highlights")
            Logger2.info("[HIGHLIGHT] 📝 Sync pending highlights failed, will retry later")
        }
    }

}
