/*
 * Retrofit interface for batch bookmark syncing: create, update and delete each post a list of
 * request objects as the body and return the raw JSON response with its HTTP status.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Bookmark Service Interface
 */
interface BookmarkService {
    @POST("api/eLibPlus/eBook/bookmarks_create.php")
    suspend fun createBookmarks(@Body bookmarks: List<CreateBookmarkRequest>): Response<JsonObject>
    
    /**
     * Update and delete take their own request types, so each operation needs a list built from
     * its matching class.
     */
    @POST("api/eLibPlus/eBook/bookmarks_update.php")
    suspend fun updateBookmarks(@Body bookmarks: List<UpdateBookmarkRequest>): Response<JsonObject>
    
    @POST("api/eLibPlus/eBook/bookmarks_delete.php")
    suspend fun deleteBookmarks(@Body bookmarks: List<DeleteBookmarkRequest>): Response<JsonObject>
}
