package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.a_2
import yb.o_2

/**
 * Progress Service Interface
 */
interface ProgressService {
    /**
     * Both calls take a single request object, not a list like the bookmark calls.
     */
    @o_2("api/eLibPlus/eBook/books_progress.php")
    suspend fun updateProgress(@a_2 request: UpdateBookProgressRequest): L_2<q_2>
    
    @o_2("api/eLibPlus/eBook/books_activity_info.php")
    suspend fun getActivityInfo(@a_2 request: ActivityInfoRequest): L_2<q_2>
}
