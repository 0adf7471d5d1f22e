/*
 * Retrofit interface that posts a book's reading progress and requests activity info, each sending
 * one request object and returning raw JSON.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Progress Service Interface
 */
interface ProgressService {
    @POST("api/eLibPlus/eBook/books_progress.php")
    suspend fun updateProgress(@Body request: UpdateBookProgressRequest): Response<JsonObject>
    
    @POST("api/eLibPlus/eBook/books_activity_info.php")
    suspend fun getActivityInfo(@Body request: ActivityInfoRequest): Response<JsonObject>
}
