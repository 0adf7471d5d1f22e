/*
 * Retrofit interface that fetches a single book's info by its integer id, returning the raw JSON
 * response.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Book Info Service Interface
 */
interface BookInfoService {
    @GET("books/info/{bookId}")
    suspend fun getBookInfo(@Path("bookId") bookId: Int): Response<JsonObject>
}
