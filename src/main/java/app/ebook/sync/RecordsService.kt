/*
 * Retrofit interface that posts a records query and returns the raw JSON response with status.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RecordsService {
    @POST("api/eLibPlus/eBook/records.php")
    suspend fun getRecords(@Body request: GetRecordsRequest): Response<JsonObject>
}
