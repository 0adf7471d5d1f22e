/*
 * Retrofit interface for book reviews: fetch reviews, create one review and send likes, returning
 * raw JSON.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Review Service Interface
 */
interface ReviewService {
    @POST("api/eLibPlus/eBook/reviews.php")
    suspend fun getReviews(@Body request: GetReviewsRequest): Response<JsonObject>
    
    @POST("api/eLibPlus/eBook/reviews_create.php")
    suspend fun createReview(@Body request: CreateReviewRequest): Response<JsonObject>
    
    /**
     * Unlike createReview, this takes a list, so several like entries go in one body.
     */
    @POST("api/eLibPlus/eBook/reviews_like.php")
    suspend fun likeReview(@Body request: List<LikeReviewRequest>): Response<JsonObject>
}
