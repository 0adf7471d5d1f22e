package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.a_2
import yb.o_2

/**
 * Highlight Service Interface
 */
interface HighlightService {
    /**
     * Create, update and delete each take a list, so several highlights go in one call.
     */
    @o_2("api/eLibPlus/eBook/highlights_create.php")
    suspend fun createHighlights(@a_2 highlights: List<CreateHighlightRequest>): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/highlights_update.php")
    suspend fun updateHighlights(@a_2 highlights: List<UpdateHighlightRequest>): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/highlights_delete.php")
    suspend fun deleteHighlights(@a_2 highlights: List<DeleteHighlightRequest>): L_2<q_2>
}
