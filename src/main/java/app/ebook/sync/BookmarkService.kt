package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.a_2
import yb.o_2

/**
 * Bookmark Service Interface
 */
interface BookmarkService {
    /**
     * One call sends the whole list; each element carries its own user_id, book_id and date.
     */
    @o_2("api/eLibPlus/eBook/bookmarks_create.php")
    suspend fun createBookmarks(@a_2 bookmarks: List<CreateBookmarkRequest>): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/bookmarks_update.php")
    suspend fun updateBookmarks(@a_2 bookmarks: List<SavePendingHighlightsContinuation>): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/bookmarks_delete.php")
    suspend fun deleteBookmarks(@a_2 bookmarks: List<DeleteBookmarkRequest>): L_2<q_2>
}
