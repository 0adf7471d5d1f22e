/*
 * Sends batches of note creations, updates and deletions to the note service, and records each
 * outcome locally through realmDao. After a successful call, the server's copies of the notes are
 * stored with status NONE. After a server error or a thrown exception, the notes are stored with a
 * pending status of ADD, UPDATE or DELETE instead. syncPendingNotes later fetches those pending
 * notes and runs them again in the order add, update, delete. All three calls read the service
 * reply through the shared parseResponse.
 */
package app.book

import app.background.ViewUtils
import app.ebook.sync.CreateNoteRequest
import app.ebook.sync.DeleteNoteRequest
import app.ebook.sync.NoteService
import app.ebook.sync.UpdateNoteRequest
import app.notes2.EpubNote
import app.notes2.FetchPendingNotes
import app.notes2.RealmDao
import reader.epub.SyncStatus
import retrofit2.Response
import format.DateFormatter
import timber.log.Timber
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The only fields are the two collaborators, so the sync state of every note is the
 * pendingSyncStatus saved with it through realmDao.
 */
class NoteSyncRepository(
    private val noteService: NoteService,
    private val realmDao: RealmDao
) {

    companion object {
        @JvmStatic
        fun parseResponse(response: Response<JsonObject>): Pair<Boolean, String?> {
            return try {
                val responseBody = response.body()
                val jsonObject = JSONObject(responseBody.toString())
                val success = jsonObject.optBoolean("success", false)
                val errorMsg = jsonObject.optString("errorMsg", null)
                Pair(success, errorMsg)
            } catch (ex: Exception) {
                Pair(false, ex.localizedMessage)
            }
        }
    }

    suspend fun addNotes(notes: List<EpubNote>) {
        Timber.d("[NOTE] Add notes: $notes")
        var replacedCount = 0
        try {
            // Builds one create request per note in the same order as the list, because the reply
            // is matched back by position. A null cfiRange is sent as an empty string.
            val request = notes.map { note ->
                CreateNoteRequest(
                    user_id = note.userId,
                    book_id = note.bookId,
                    href = note.href,
                    cfi_range = note.cfiRange ?: "",
                    page_num = note.pageNum,
                    content = note.content,
                    note = note.note,
                    date = note.date
                )
            }

            val response = noteService.createNotes(request)
            val parsed = parseResponse(response)

            // Anything thrown inside this block, including during the replacement loop, lands in
            // the catch and re-saves as ADD every note not yet replaced by its server copy.
            if (parsed.first) {
                // Get the actual server notes from the response
                val responseJson = (response.body()).toString()
                val serverNotes = JSONObject(responseJson).optJSONArray("notes")

                if (serverNotes != null) {
                    val parsedServerNotes = DateFormatter.parseNotes(serverNotes)

                    // Replace local notes with server notes
                    parsedServerNotes.forEachIndexed { index, serverNote ->
                        if (index < notes.size) {
                            val localNote = notes[index]
                            // The local record is deleted first because the server copy is saved
                            // under its own id. Without the delete, both records would stay in the
                            // store.
                            realmDao.deleteRecord(localNote.id)
                            realmDao.saveItems(listOf(serverNote.copy(pendingSyncStatus = SyncStatus.NONE)), true)
                            // This counter lets the catch block skip notes that already have their
                            // server copy. For example, if saving the fourth of five notes throws,
                            // replacedCount is 3, so drop(3) re-saves only the last two as ADD.
                            replacedCount++
                            Timber.d("[NOTE] ✅ Successfully replaced local note ${localNote.id} with server note ${serverNote.id}")
                        }
                    }
                } else {
                    Timber.w("[NOTE] ⚠️ No notes returned in response")
                    // If no server notes returned, fall back to local save
                    savePendingNotes(notes)
                }
            } else {
                Timber.w("Note API error: ${parsed.second}")
                savePendingNotes(notes)
                Timber.d("[NOTE] 📝 Saved notes locally due to server error: ${notes.map { it.id }}")
            }
        } catch (ex: Exception) {
            // Rethrows cancellation so that a cancelled coroutine stops, rather than being treated
            // as a network failure and saved locally.
            if (ex is CancellationException) throw ex
            Timber.e(ex, "Network error in addNotes")
            savePendingNotes(notes.drop(replacedCount))
            Timber.d("[NOTE] 📝 Saved notes locally due to network error: ${notes.map { it.id }}")
        }
    }

    suspend fun queuePendingDelete(note: EpubNote) {
        // Only the copy is marked DELETE. The caller's note object keeps its original status.
        val deleteNote =note.copy(pendingSyncStatus = SyncStatus.DELETE)

        try {
            realmDao.saveItems(listOf(deleteNote), false)
            Timber.d("[NOTE] 📝 Added to pending delete requests: ${note.id}")
        } catch (ex: Exception) {
            Timber.e(ex, "Error adding to pending delete requests")
        }
    }

    // Public function to delete notes
    suspend fun deleteNotes(notes: List<EpubNote>) {
        Timber.d("[NOTE] Delete notes: $notes")

        // Notes with ADD status never reached the server. They are removed only from the local
        // store, and the rest go to the server.
        val notesToDelete = notes.filter { it.pendingSyncStatus != SyncStatus.ADD }

        val notesToDeleteDirectly = notes.filter { it.pendingSyncStatus == SyncStatus.ADD }
        notesToDeleteDirectly.forEach { note ->
            realmDao.deleteRecord(note.id)
            Timber.d(ViewUtils.concatTwo("[NOTE] ✅ Deleted unsynced note locally: ", note.id))
        }

         // Returns early so that no delete request with an empty list is sent.
         if (notesToDelete.isEmpty()) {
            Timber.d("[NOTE] All notes were unsynced, deleted locally only")
            return
        }

        try {
            val deleteRequest = notesToDelete.map {
                DeleteNoteRequest(
                    id = it.id,
                    user_id = it.userId,
                    book_id = it.bookId
                )
            }

            val response = noteService.deleteNotes(deleteRequest)
            val parsed = parseResponse(response)

            if (parsed.first) {
                notesToDelete.forEach { note ->
                    realmDao.deleteRecord(note.id)
                    Timber.d("[NOTE] ✅ Successfully deleted note from server: ${note.id}")
                }
            } else {
                Timber.w("Note API error: ${parsed.second}")
                // Failed deletions stay stored with DELETE status, so the next syncPendingNotes
                // call sends them again.
                notesToDelete.forEach { note -> queuePendingDelete(note) }
                Timber.d("[NOTE] 📝 Saved delete requests locally due to server error: ${notesToDelete.map { it.id }}")
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Network error in deleteNotes")
            notesToDelete.forEach { note -> queuePendingDelete(note) }
            Timber.d("[NOTE] 📝 Saved delete requests locally due to network error: ${notesToDelete.map { it.id }}")
        }
    }

    // Saves notes locally with a pending add status
    suspend fun savePendingNotes(notes: List<EpubNote>) {
        // Marking the notes ADD is what lets syncPendingNotes find them later. A failure while
        // saving is only logged, so the caller cannot tell that the notes were not queued.
        val updatedNotes =notes.map { it.copy(pendingSyncStatus = SyncStatus.ADD) }
        try {
            realmDao.saveItems(updatedNotes, false)

        } catch (ex: Exception) {
            Timber.e(ex, "Error saving notes with pending status")
        }
    }
  suspend fun saveUpdatedNotes(notes: List<EpubNote>) {
        // Same as savePendingNotes, but with UPDATE status, which syncPendingNotes replays through
        // updateNotes.
        val updatedNotes =notes.map { it.copy(pendingSyncStatus = SyncStatus.UPDATE) }
        try {
            realmDao.saveItems(updatedNotes, false)
        } catch (ex: Exception) {
            Timber.e(ex, "Error saving notes with update status")
        }
    }






    // Function to sync pending notes
    suspend fun syncPendingNotes() {
        // Adds run first, so notes created offline exist on the server before their updates and
        // deletions are sent. Each fetch runs on the IO dispatcher. Unlike the other methods, this
        // one logs the error and then rethrows it to the caller.
        try {
            val pendingAddNotes = withContext(Dispatchers.IO) {
                FetchPendingNotes(SyncStatus.ADD).fetch()
            }

            if (pendingAddNotes.isNotEmpty()) {
                addNotes(pendingAddNotes)
            }

            val pendingUpdateNotes = withContext(Dispatchers.IO) {
                FetchPendingNotes(SyncStatus.UPDATE).fetch()
            }

            if (pendingUpdateNotes.isNotEmpty()) {
                updateNotes(pendingUpdateNotes)
            }

            val pendingDeleteNotes = withContext(Dispatchers.IO) {
                FetchPendingNotes(SyncStatus.DELETE).fetch()
            }

            if (pendingDeleteNotes.isNotEmpty()) {
                deleteNotes(pendingDeleteNotes)
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error syncing pending notes")
            throw ex
        }
    }


    suspend fun updateNotes(notes: List<EpubNote>) {
        Timber.d("[NOTE] Update notes: $notes")
        // Notes never sent to the server (ADD status) are created instead of updated
        val (notSyncedNotes, syncedNotes) = notes.partition { it.pendingSyncStatus == SyncStatus.ADD }
        if (notSyncedNotes.isNotEmpty()) {
            // The second call receives no ADD notes, so it goes straight to the update request.
            // For example, 2 ADD notes and 3 synced notes give addNotes(2 notes) followed by
            // updateNotes(3 notes).
            addNotes(notSyncedNotes)
            if (syncedNotes.isNotEmpty()) updateNotes(syncedNotes)
            return
        }
        try {
            // At this point no note in the list has ADD status, so every note becomes an update
            // request with its local id as noteId.
            val requests = notes.map { note ->
                UpdateNoteRequest(
                    userId = note.userId,
                    bookId = note.bookId,
                    createdAt = note.date,
                    pageNum = note.pageNum,
                    noteId = note.id,
                    spineIndex = note.href,
                    cfiRange = note.cfiRange,
                    content = note.content,
                    note = note.note
                )
            }

            val response = noteService.updateNotes(requests)
            val parsed = parseResponse(response)

            if (parsed.first) {
                val noteJson = (response.body()).toString()

                // If the reply has no notes array, the method returns without changing any local
                // record or status.
                val serverNotes = JSONObject(noteJson).optJSONArray("notes") ?: return
                val parsedServerNotes = DateFormatter.parseNotes(serverNotes).map {
                    it.copy(
                        note = it.note,
                        pendingSyncStatus = SyncStatus.NONE
                    )
                }
                // The server copies are saved with status NONE, and nothing is deleted first,
                // unlike in addNotes.
                realmDao.saveItems(parsedServerNotes, true)
                Timber.d("[NOTE] ✅ Successfully updated note: $parsedServerNotes")

            } else {
                Timber.w("Note API error: ${parsed.second}")
                // The notes are kept with UPDATE status, so the next syncPendingNotes call sends
                // the same update again.
                saveUpdatedNotes(notes)
                Timber.d("[NOTE] 📝 Saved notes locally due to server error: ${notes.map { it.id }}")


            }
        } catch (ex: Exception) {
            Timber.e(ex, "Network error in updateNotes")
            saveUpdatedNotes(notes)
            Timber.d("[NOTE] 📝 Saved notes locally due to network error: ${notes.map { it.id }}")

        }
    }

}
