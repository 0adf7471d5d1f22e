package app.ebook.sync

import com.google.gson.q_2
import wb.L_2
import yb.a_2
import yb.o_2

/**
 * Called with GetRecordsRequest() alone, the user and book come from ReaderConstants.
 */
interface RecordsService {
    @o_2("api/eLibPlus/eBook/records.php")
    suspend fun getRecords(@a_2 request: GetRecordsRequest): L_2<q_2>
}
