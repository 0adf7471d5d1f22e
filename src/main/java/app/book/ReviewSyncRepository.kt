/*
 * Keeps a local review store in step with a remote review service. New reviews go through
 * addReviews and like changes go through likeOrUnlikeReviews. When a call fails, the review is
 * saved locally as ADD or UPDATE. syncPendingReviews later reads those records back and resends
 * them through the same two methods. Every response body is read by parseResponse for its success
 * flag and then handed to AppUtils.parseReviewsResponse, which yields the reviews and optional
 * metadata.
 */
package app.book

import app.ebook.sync.CreateReviewRequest
import app.ebook.sync.GetReviewsRequest
import app.ebook.sync.LikeReviewRequest
import app.ebook.sync.ReviewService
import app.review2.Review
import app.review2.ReviewLike
import app.review2.ReviewStore
import app.device.AppUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.JsonObject
import logging.AppLogger
import retrofit2.Response
import org.json.JSONObject
import reader.epub.SyncStatus

/**
 * Only the constructor's service and store are held as state, so calls share no in-memory data and
 * depend only on what the store holds.
 */
class ReviewSyncRepository(
    private val service: ReviewService,
    private val realmDao: ReviewStore
) {
    /**
     * Sends new reviews and swaps each local record for the server's copy. If the call fails or
     * the response holds no reviews, every review not yet replaced is stored as ADD instead. This
     * method rethrows a cancellation only.
     */
    suspend fun addReviews(reviews: List<Review>) {
        AppLogger.debug("[REVIEW] Add reviews: $reviews")
        // Sending each review alone means the code below handles exactly one review, which
        // requests.first() and the index pairing rely on.
        if (reviews.size > 1) {
            // createReview takes one request, so each review is sent on its own
            reviews.forEach { addReviews(listOf(it)) }
            return
        }
        // Counts reviews already swapped for the server copy, so the catch block re-saves as ADD
        // only those not yet replaced.
        var replacedCount = 0
        try {
            val requests = reviews.map {
                CreateReviewRequest(
                    content = it.content,
                    user_id = it.userId,
                    book_id = it.bookId,
                    stars = it.stars
                )
            }
            
            val response = service.createReview(requests.first())
            
            val parsedResponse = parseResponse(response)
            if (parsedResponse.first) {
                // The Gson body is turned back into JSON text and reparsed with org.json, the same
                // way parseResponse reads it.
                val responseJson = JSONObject(response.body().toString())
                val reviewsJson = responseJson.optJSONArray("reviews")
                if (reviewsJson != null) {
                    val parsedResult = AppUtils.parseReviewsResponse(responseJson)
                    val updatedReviews = parsedResult.first
                    val meta = parsedResult.second
                    
                    // Server reviews are paired with local ones by position, and extra server
                    // entries beyond the local count are ignored.
                    for (i in updatedReviews.indices) {
                        if (i < reviews.size) {
                            val localReview = reviews[i]
                            val serverReview = updatedReviews[i]
                            
                            // Check if like changes need to be synced immediately
                            val needsImmediateLikeSync = localReview.isLiked != serverReview.isLiked || 
                                                      localReview.likes != serverReview.likes
                            
                            // Delete temporary local review record
                            withContext(Dispatchers.IO) { realmDao.deletePendingReview(localReview.id) }
                            
                            // Save server returned review (without pending status)
                            val serverReviewWithoutPending = serverReview.copy(pendingSyncStatus = SyncStatus.NONE)
                            // The pending copy is deleted first because the server review carries
                            // its own id, so the local record would otherwise stay as a duplicate.
                            realmDao.syncReviews(listOf(serverReviewWithoutPending), true)
                            replacedCount++
                            
                            AppLogger.debug("[REVIEW] ✅ Successfully replaced local review ${localReview.id} with server review ${serverReview.id}")
                            
                            // If like changes exist, immediately sync like operations
                            if (needsImmediateLikeSync) {
                                AppLogger.debug("[REVIEW] Like changes detected, immediately syncing: local(isLiked=${localReview.isLiked}, likes=${localReview.likes}) vs server(isLiked=${serverReview.isLiked}, likes=${serverReview.likes})")
                                // The request uses the server id but the local like state. For
                                // example, local isLiked=true, likes=5 against server
                                // isLiked=false, likes=4 sends a like for the new server id.
                                likeOrUnlikeReviews(listOf(serverReviewWithoutPending.copy(
                                    likes = localReview.likes,
                                    isLiked = localReview.isLiked
                                )))
                                AppLogger.debug("[REVIEW] 📝 Called likeOrUnlikeReviews for review ${serverReviewWithoutPending.id}")
                            }
                        }
                    }
                    
                    // Metadata is written only when the response included it, and nothing is
                    // cleared when it is absent.
                    meta?.let {
                        withContext(Dispatchers.IO) { realmDao.updateMeta(it) }
                        AppLogger.debug("[REVIEW] ✅ Successfully updated review metadata from server with averageStarRating = ${it.averageStarRating}, totalReviews = ${it.totalReviews}")
                    }
                } else {
                    AppLogger.warn("[REVIEW] ⚠️ No reviews returned in response")
                    saveReviewsWithPending(reviews)
                }
            } else {
                AppLogger.warn("Review API error: ${parsedResponse.second}")
                saveReviewsWithPending(reviews)
                AppLogger.debug("[REVIEW] 📝 Saved reviews locally due to server error: ${reviews.map { it.id }}")
            }
        } catch (e: Exception) {
            // Cancellation is passed on so a cancelled coroutine stops instead of being recorded
            // as a failed upload.
            if (e is CancellationException) throw e
            AppLogger.error(e, "Network error in addReviews")
            // With one review, a failure after the swap at replacement leaves replacedCount at 1,
            // so drop(1) is empty and the server copy is not duplicated as ADD.
            saveReviewsWithPending(reviews.drop(replacedCount))
            AppLogger.debug("[REVIEW] 📝 Saved reviews locally due to network error: ${reviews.map { it.id }}")
        }
    }

    suspend fun likeOrUnlikeReviews(reviews: List<Review>) {
        AppLogger.debug("[REVIEW] Like/Unlike reviews: $reviews")
        try {
            val likes = reviews.map { ReviewLike(it.id, it.isLiked) }
            
            val requests = likes.map {
                LikeReviewRequest(
                    id = it.id,
                    user_id = it.userId,
                    book_id = it.bookId,
                    action = it.action
                )
            }
            
            val response = service.likeReview(requests)
            
            val parsedResponse = parseResponse(response)
            if (parsedResponse.first) {
                val responseJson = JSONObject(response.body().toString())
                val parsedResult = AppUtils.parseReviewsResponse(responseJson)
                val updatedReviews = parsedResult.first
                
                // Keys the server's reviews by id so that each local review finds its match
                // regardless of order.
                val updatedReviewsMap = updatedReviews.associateBy { it.id }
                
                reviews.forEach { localReview ->
                    val updatedReview = updatedReviewsMap[localReview.id]
                    // The local isLiked is kept and only the server's likes count is taken. A
                    // review the server did not return is still marked as synced.
                    val finalReview = if (updatedReview != null) {
                        localReview.copy(
                            likes = updatedReview.likes,
                            pendingSyncStatus = SyncStatus.NONE
                        )
                    } else {
                        localReview.copy(
                            pendingSyncStatus = SyncStatus.NONE
                        )
                    }
                    // Each review is written separately, so a store failure partway leaves earlier
                    // reviews already written, and the catch then marks the whole batch UPDATE.
                    realmDao.syncReviews(listOf(finalReview), true)
                    AppLogger.debug("[REVIEW] ✅ Successfully updated review like status: ${localReview.id}")
                }
            } else {
                AppLogger.warn("Review API error: ${parsedResponse.second}")
                // UPDATE status is what syncPendingReviews later queries to retry these like
                // changes.
                saveReviewsWithUpdate(reviews)
                AppLogger.debug("[REVIEW] 📝 Saved review like updates locally due to server error: ${reviews.map { it.id }}")
            }
        } catch (e: Exception) {
            AppLogger.error(e, "Network error in likeOrUnlikeReviews")
            saveReviewsWithUpdate(reviews)
            AppLogger.debug("[REVIEW] 📝 Saved review like updates locally due to network error: ${reviews.map { it.id }}")
        }
    }

    suspend fun refreshReviewsFromServer() {
        try {
            val request = GetReviewsRequest()
            val response = service.getReviews(request)
            
            // Both the HTTP status and the body's success flag must pass before anything is
            // stored. Otherwise the local store is left as it was.
            if (response.raw().isSuccessful) {
                val parsedResponse = parseResponse(response)
                if (parsedResponse.first) {
                    val responseJson = JSONObject(response.body().toString())
                    val parsedResult = AppUtils.parseReviewsResponse(responseJson)
                    var reviews: List<Review> = parsedResult.first
                    
                    // Mark all server reviews as synced
                    reviews = reviews.map { review ->
                        review.copy(
                            pendingSyncStatus = SyncStatus.NONE
                        )
                    }
                    
                    val meta = parsedResult.second
                    // All fetched reviews are stored with status NONE, since they came from the
                    // server and need no resend.
                    withContext(Dispatchers.IO) { realmDao.saveReviews(reviews) }
                    
                    meta?.let {
                        withContext(Dispatchers.IO) { realmDao.updateMeta(it) }
                    }
                } else {
                    AppLogger.warn("Review API error: ${parsedResponse.second}")
                }
            } else {
                AppLogger.warn("Review API error: response not successful")
            }
        } catch (e: Exception) {
            AppLogger.error(e, "Network error in refreshReviewsFromServer")
        }
    }

    /**
     * Store errors are only logged, so callers carry on as if the save succeeded.
     */
    suspend fun saveReviewsWithPending(reviews: List<Review>) {
        val reviewsWithPending = reviews.map { 
            it.copy(pendingSyncStatus = SyncStatus.ADD)
        }
        try {
            // Passes false where successful syncs pass true. The flag's meaning lies in
            // ReviewStore.
            realmDao.syncReviews(reviewsWithPending, false)
        } catch (e: Exception) {
            AppLogger.error(e, "Error saving reviews with pending status")
        }
    }

    /**
     * Like saveReviewsWithPending, but marks reviews UPDATE so that they are resent as like
     * changes rather than as new reviews.
     */
    suspend fun saveReviewsWithUpdate(reviews: List<Review>) {
        val reviewsWithUpdate = reviews.map { 
            it.copy(pendingSyncStatus = SyncStatus.UPDATE)
        }
        try {
            realmDao.syncReviews(reviewsWithUpdate, false)
        } catch (e: Exception) {
            AppLogger.error(e, "Error saving reviews with update status")
        }
    }

    /**
     * ADD is handled before UPDATE, and the UPDATE query runs only after the ADD pass. A like sync
     * that fails inside addReviews saves its review as UPDATE, and this same run then picks it up.
     */
    suspend fun syncPendingReviews() {
        try {
            AppLogger.debug("[REVIEW] Starting sync pending reviews")
            
            // First try to sync those in ADD status (new addition of local reviews)
            val addPendingReviews = realmDao.queryPendingReviews(SyncStatus.ADD)
            AppLogger.debug("[REVIEW] Found ${addPendingReviews.size} reviews with ADD status")
            if (addPendingReviews.isNotEmpty()) {
                AppLogger.debug("[REVIEW] Syncing ADD reviews: ${addPendingReviews.map { it.id }}")
                // Reviews that fail again are re-saved as ADD, so they stay queued for the next
                // call.
                addReviews(addPendingReviews)
            }
            
            // Then try to sync those in UPDATE status (failed like operations)
            val updatePendingReviews = realmDao.queryPendingReviews(SyncStatus.UPDATE)
            AppLogger.debug("[REVIEW] Found ${updatePendingReviews.size} reviews with UPDATE status")
            if (updatePendingReviews.isNotEmpty()) {
                AppLogger.debug("[REVIEW] Syncing UPDATE reviews: ${updatePendingReviews.map { it.id }}")
                likeOrUnlikeReviews(updatePendingReviews)
            }
            
            AppLogger.debug("[REVIEW] Sync pending reviews completed")
        } catch (e: Exception) {
            AppLogger.error(e, "Error syncing pending reviews")
            AppLogger.debug("[REVIEW] 📝 Sync pending reviews failed, will retry later")
        }
    }

    companion object {
        /**
         * Returns the body's success flag and error message, or false with the exception message
         * when the body cannot be read as JSON.
         */
        fun parseResponse(response: Response<JsonObject>): Pair<Boolean, String?> {
            return try {
                val json = JSONObject(response.body().toString())
                // A missing success field counts as failure, and a missing errorMsg leaves the
                // message null.
                val success = json.optBoolean("success", false)
                val errorMsg = json.optString("errorMsg", null)
                Pair(success, errorMsg)
            } catch (e: Exception) {
                Pair(false, e.localizedMessage)
            }
        }
    }
}
