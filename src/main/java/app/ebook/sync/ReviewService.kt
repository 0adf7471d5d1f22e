package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.a_2
import yb.o_2

/**
 * Review Service Interface
 */
interface ReviewService {
    @o_2("api/eLibPlus/eBook/reviews.php")
    suspend fun getReviews(@a_2 request: ConfirmCallback): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/reviews_create.php")
    suspend fun createReview(@a_2 request: CreateReviewRequest): L_2<q_2>
    
    /**
     * Likes go as a list, while a new review is sent one at a time.
     */
    @o_2("api/eLibPlus/eBook/reviews_like.php")
    suspend fun likeReview(@a_2 request: List<LikeReviewRequest>): L_2<q_2>
}
