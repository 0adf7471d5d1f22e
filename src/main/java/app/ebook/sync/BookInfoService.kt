package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.f_2
import yb.s

/**
 * Book Info Service Interface
 */
interface BookInfoService {
    /**
     * The {bookId} placeholder and the name given to s must stay spelled identically.
     */
    @f_2("books/info/{bookId}")
    suspend fun getBookInfo(@s("bookId") bookId: Int): L_2<q_2>
}
