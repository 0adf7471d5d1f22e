/*
 * Retrofit interface for batch note syncing: create, update and delete each post a list of note
 * requests as one body and return the raw JSON response along with its HTTP status.
 */
package app.ebook.sync

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Note Service Interface
 */
interface NoteService {
    @POST("api/eLibPlus/eBook/notes_create.php")
    suspend fun createNotes(@Body notes: List<CreateNoteRequest>): Response<JsonObject>
    
    @POST("api/eLibPlus/eBook/notes_update.php")
    suspend fun updateNotes(@Body notes: List<UpdateNoteRequest>): Response<JsonObject>
    
    @POST("api/eLibPlus/eBook/notes_delete.php")
    suspend fun deleteNotes(@Body notes: List<DeleteNoteRequest>): Response<JsonObject>
}
