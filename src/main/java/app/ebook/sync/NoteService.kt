package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.a_2
import yb.o_2

/**
 * Note Service Interface
 */
interface NoteService {
    /**
     * Create and delete take lists of request objects; all items go in one call.
     */
    @o_2("api/eLibPlus/eBook/notes_create.php")
    suspend fun createNotes(@a_2 notes: List<CreateNoteRequest>): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/notes_update.php")
    suspend fun updateNotes(@a_2 notes: List<AlbumSectionAdapter>): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/notes_delete.php")
    suspend fun deleteNotes(@a_2 notes: List<DeleteNoteRequest>): L_2<q_2>
}
