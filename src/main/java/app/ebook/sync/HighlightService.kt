/*
 * Retrofit interface for batch highlight syncing, mirroring the bookmark and note services:
 * create, update and delete each post a list of request objects in one body and return the raw
 * JSON response.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Highlight Service Interface
 */
interface HighlightService {
    @POST("api/eLibPlus/eBook/highlights_create.php")
    suspend fun createHighlights(@Body highlights: List<CreateHighlightRequest>): Response<JsonObject>
    
    /**
     * The update and delete calls take their own request types, so callers build lists from the
     * matching class for each operation.
     */
    @POST("api/eLibPlus/eBook/highlights_update.php")
    suspend fun updateHighlights(@Body highlights: List<UpdateHighlightRequest>): Response<JsonObject>
    
    @POST("api/eLibPlus/eBook/highlights_delete.php")
    suspend fun deleteHighlights(@Body highlights: List<DeleteHighlightRequest>): Response<JsonObject>
}
