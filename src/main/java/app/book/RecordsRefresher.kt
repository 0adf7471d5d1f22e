/*
 * Copies a server snapshot of a user's records into local storage. A single records request
 * returns progress, bookmarks, notes, highlights and reviews, and each part is parsed and handed
 * to its own store. refreshFromServer stops before saving anything if the HTTP call fails, the
 * body is null or the payload reports success false. The parts are saved in a fixed order,
 * progress first and reviews last, and exceptions are logged rather than passed to the caller.
 */
package app.book

import app.data.realm.EPUBActivity
import app.data.realm.LocalReviewsLoader
import app.data.realm.parseBookProgress
import app.data.realm.saveBookProgress
import app.ebook.sync.GetRecordsRequest
import app.ebook.sync.RecordsService
import app.notes2.RealmDao
import app.reader.util.ReaderHelpers
import app.review2.ReviewStore
import app.device.AppUtils
import app.util5.ReaderUtils
import bookmarks.sync.BookmarkRepository
import org.json.JSONObject
import reader.highlight.RealmHighlightDao
import format.DateFormatter
import logging.AppLogger

/**
 * Each record type has its own store, and activityRealmDao is the one that receives progress.
 */
class RecordsRefresher(private val service: RecordsService, private val bookmarkRealmDao: BookmarkRepository, private val noteRealmDao: RealmDao, private val highlightRealmDao: RealmHighlightDao, private val reviewRealmDao: ReviewStore, private val activityRealmDao: LocalReviewsLoader) {
    /**
     * Fetch the latest records (progress, bookmarks, notes, highlights, reviews) from the server
     * and save them locally.
     */
    suspend fun refreshFromServer(includeProgress: Boolean = true) {
        // With includeProgress set to false the progress section is skipped entirely and no
        // progress is written, while the other four types are still saved.
        try {
            val request = GetRecordsRequest() //  note: no payload is needed
            val response = service.getRecords(request)

            // Each early return below happens before any store is written.
            if (!response.raw().isSuccessful) {
                AppLogger.Logger2.error("Record API error: response not successful")
                return
            }

            val responseBody = response.body()
            if (responseBody == null) {
                AppLogger.Logger2.error("Response body is null")
                return
            }

            // Parse the response
            val responseJson = JSONObject(responseBody.toString())
            // A missing success key counts as success; error is read only when the flag is
            // explicitly false.
            val success = responseJson.optBoolean("success", true)
            val error = if (!success) responseJson.optString("error", null) else null

            if (!success) {
                AppLogger.Logger2.error("Record API error: $error")
                return
            }

            // Parse progress
            var progress: EPUBActivity? = null
            if (includeProgress) {
                val progressJson = responseJson.optJSONObject("progress")
                if (progressJson != null) {
                    // Progress has its own try, so a malformed progress object is logged and
                    // bookmarks, notes, highlights and reviews are still processed.
                    try {
                        // progress is assigned before the save, so the summary reports Found
                        // whenever parsing succeeded, even if saving then threw.
                        progress = AppUtils.parseBookProgress(progressJson.toString())
                        // Save progress
                        activityRealmDao.saveBookProgress(progress)
                        AppLogger.Logger2.debug("[Review UI] Progress parsed and saved: $progress")
                    } catch (e: Exception) {
                        AppLogger.Logger2.error(e, "Error parsing progress")
                    }
                } else {
                    AppLogger.Logger2.debug("[Review UI] No progress data found in response")
                }
            }

            // Parse bookmarks
            val bookmarksJson = responseJson.optJSONArray("bookmarks")
            // A missing bookmarks array yields an empty list, and saveBookmarks is still called
            // with it. The same pattern repeats for notes, highlights and reviews.
            val bookmarks = if (bookmarksJson != null) {
                ReaderUtils.parseHighlights(bookmarksJson)
            } else {
                emptyList()
            }
            // Save bookmarks
            bookmarkRealmDao.saveBookmarks(bookmarks)
            AppLogger.Logger2.debug("[Review UI] Bookmarks refreshed from server: ${bookmarks.size} items")
            // Debug logging for bookmarks
            bookmarks.forEach { bookmark ->
                AppLogger.Logger2.debug("[Review UI] Bookmark: id=${bookmark.id}, cfiRange=${bookmark.cfiRange}, color=${bookmark.color}")
            }

            // Parse notes
            val notesJson = responseJson.optJSONArray("notes")
            // Unlike the progress block, a parse or save failure from here on has no local catch.
            // It skips all later sections and goes straight to the outer catch, while bookmarks
            // already saved stay saved.
            val notes = if (notesJson != null) {
                DateFormatter.parseNotes(notesJson)
            } else {
                emptyList()
            }
            // Save notes
            noteRealmDao.saveNotes(notes)
            AppLogger.Logger2.debug("[Review UI] Notes refreshed from server: ${notes.size} items")
            // Debug logging for notes
            notes.forEach { note ->
                AppLogger.Logger2.debug("[Review UI] Note: id=${note.id}, cfiRange=${note.cfiRange}, content=${note.content?.take(50)}...")
            }

            // Parse highlights
            val highlightsJson = responseJson.optJSONArray("highlights")
            val highlights = if (highlightsJson != null) {
                ReaderHelpers.parseHighlights(highlightsJson)
            } else {
                emptyList()
            }
            // Save highlights
            highlightRealmDao.saveHighlights(highlights)
            AppLogger.Logger2.debug("[Review UI] Highlights refreshed from server: ${highlights.size} items")
            // Debug logging for highlights
            highlights.forEach { highlight ->
                AppLogger.Logger2.debug("[Review UI] Highlight: id=${highlight.highlightId}, cfiRange=${highlight.cfiRange}, color=${highlight.color}")
            }

            // Parse reviews
            val reviewsJson = responseJson.optJSONArray("reviews")
            // Reviews come last, so any uncaught failure from bookmarks onward leaves them unsaved
            // in this run.
            val reviews = if (reviewsJson != null) {
                AppUtils.parseBooks(reviewsJson)
            } else {
                emptyList()
            }
            // Save reviews
            reviewRealmDao.saveReviews(reviews)
            AppLogger.Logger2.debug("[Review UI] Reviews refreshed from server: ${reviews.size} items")
            // Debug logging for reviews
            reviews.forEach { review ->
                AppLogger.Logger2.debug("[Review UI] Review: id=${review.id}, rating=${review.stars}, content=${review.content.take(50)}...")
            }

            // The summary is logged only when every section has finished without an uncaught
            // exception.
            AppLogger.Logger2.info("[Review UI] === RECORDS REFRESH SUMMARY ===")
            AppLogger.Logger2.info("[Review UI] Progress: ${if (progress != null) "Found" else "None"}")
            AppLogger.Logger2.info("[Review UI] Bookmarks: ${bookmarks.size}")
            AppLogger.Logger2.info("[Review UI] Notes: ${notes.size}")
            AppLogger.Logger2.info("[Review UI] Highlights: ${highlights.size}")
            AppLogger.Logger2.info("[Review UI] Reviews: ${reviews.size}")
            AppLogger.Logger2.info("[Review UI] ================================")
        } catch (e: Exception) {
            // Catches failures from the request itself and from any parse or save after progress.
            // The method returns normally in every case.
            AppLogger.Logger2.error(e, "Error refreshing records from server")
        }
    }
}
