/*
 * Pulls reading progress from the server into local storage and pushes locally queued progress
 * logs up to it, through the injected ProgressService and LocalReviewsLoader.
 * refreshProgressFromServer reads one activity response and stores the parsed progress.
 * syncPendingLogs sends the pending logs one request at a time and afterwards deletes the ones it
 * uploaded or skipped. Both are suspend functions that catch exceptions themselves and only log
 * failures, so callers get neither a result nor an error back.
 */
package app.book

import app.data.realm.LocalReviewsLoader
import app.data.realm.deleteLogs
import app.data.realm.loadPendingLogs
import app.data.realm.parseBookProgress
import app.data.realm.saveBookProgress
import app.ebook.sync.ActivityInfoRequest
import app.ebook.sync.ProgressService
import app.ebook.sync.UpdateBookProgressRequest
import app.device.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import format.DateFormatter
import logging.AppLogger

/**
 * Holds no state of its own; everything it reads or writes lives behind service and realmDao.
 */
class ProgressSyncService(private val service: ProgressService, private val realmDao: LocalReviewsLoader) {

    /**
     * Refresh progress from server and save it locally
     */
    suspend fun refreshProgressFromServer() {
        try {
            val request = ActivityInfoRequest()

            val response = service.getActivityInfo(request)

            // Only an HTTP-level success reaches the JSON parsing; any other status is logged
            // below and nothing is saved.
            if (response.raw().isSuccessful) {
                // The body becomes text through its string form, so a null body turns into the
                // text null, which JSONObject rejects with a JSONException that the outer catch
                // logs.
                val responseBody = response.body()
                // Parse the response to get progress-related structured data
                val json = JSONObject("$responseBody")
                // A missing success key counts as success, so a payload without that flag is
                // accepted; error is read only when the flag is explicitly false.
                val success = json.optBoolean("success", true)
                val error = if (!success) json.optString("error", null) else null

                if (success) {
                    // Extract the structured progress data
                    val progressDataJson = json.optJSONObject("data")
                        ?: json // Use the full response if no "data" field

                    // Create progress object from the parsed data
                    val progressJsonString = progressDataJson.toString()
                    // When there is no data object, the whole response, including any success
                    // flag, is handed to the parser.
                    val progress = AppUtils.parseBookProgress(progressJsonString)

                    // Save progress
                    withContext(Dispatchers.IO) {
                        // The store write runs on the IO dispatcher rather than on the caller's
                        // dispatcher.
                        realmDao.saveBookProgress(progress)
                    }
                } else {
                    AppLogger.Logger2.error("Progress API error: $error")
                }
            } else {
                AppLogger.Logger2.error("Progress API error: response not successful")
            }
        } catch (e: Exception) {
            AppLogger.Logger2.error(e, "Network error in refreshProgressFromServer")
        }
    }

    /**
     * Upload pending progress logs to server
     */
    suspend fun syncPendingLogs() {
        try {
            // Get pending logs
            val logs = realmDao.loadPendingLogs()
            AppLogger.Logger2.debug("[BOOK PROGRESS] sync pending logs... (count: ${logs.size})");

            // Nothing is uploaded or deleted when the queue is empty.
            if (logs.isEmpty()) {
                return
            }

            // Upload each log to server
            val successIds = mutableListOf<String>()
            val ignoreIds = mutableListOf<String>()

            for (log in logs) {
                val logId = log.id

                // Check for zero progress (startTimestamp == endTimestamp)
                if (log.startTimestamp == log.endTimestamp) {
                    AppLogger.Logger2.debug("[BOOK PROGRESS] ignoring log with id: ${logId} - zero progress")
                    // Logs whose start and end timestamps are equal are never sent, but their ids
                    // are collected so they are deleted along with the uploaded ones.
                    ignoreIds.add(logId)
                    continue
                }

                // Each upload has its own try, so one failed log does not stop the rest. A failed
                // log lands in neither successIds nor ignoreIds and so stays queued for the next
                // call. A null cfiRange is sent as an empty string and a null pageNum as 0.
                try {
                    // Convert log to API request parameters
                    val progressRequest = UpdateBookProgressRequest(
                        user_id = log.userId,
                        book_id = log.bookId,
                        progress = log.progress,
                        cfi_range = log.cfiRange ?: "",
                        page_num = log.pageNum ?: 0,
                        content = log.content,
                        start_timestamp = log.startTimestamp,
                        end_timestamp = log.endTimestamp
                    )

                    AppLogger.Logger2.debug("[BOOK PROGRESS] upload id: ${logId}")
                    AppLogger.Logger2.debug("[BOOK PROGRESS] upload start timestamp: ${DateFormatter.formatDate(log.startTimestamp, "yyyy-MM-dd HH:mm:ss")}")
                    AppLogger.Logger2.debug("[BOOK PROGRESS] upload end timestamp: ${DateFormatter.formatDate(log.endTimestamp, "yyyy-MM-dd HH:mm:ss")}")

                    // Send to server
                    val response = service.updateProgress(progressRequest)

                    // A non-successful response is only logged, and the log stays pending.
                    if (response.raw().isSuccessful) {
                        successIds.add(logId)
                        AppLogger.Logger2.debug("[SYNC] Successfully synced log: ${logId}")
                    } else {
                        AppLogger.Logger2.error("Progress log API error")
                    }
                } catch (e: Exception) {
                    AppLogger.Logger2.error(e, "Network error in syncPendingLogs for log $logId")
                }
            }

            // Remove synced and ignored logs from local storage
            val matchingIds = successIds + ignoreIds
            // For three logs where one has equal timestamps, one gets a non-successful response
            // and one uploads, matchingIds holds two ids and only the failed log remains stored.
            if (matchingIds.isNotEmpty()) {
                    withContext(Dispatchers.IO) {
                        realmDao.deleteLogs(matchingIds)
                    }
            }
        } catch (e: Exception) {
            // Reached when loading or deleting fails. If deleteLogs throws, logs that were already
            // uploaded may remain queued and be sent again later.
            AppLogger.Logger2.error(e, "Network error in syncPendingLogs")
        }
    }
}
