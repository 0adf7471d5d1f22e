/*
 * Fetches one book's details from BookInfoService, turns the JSON reply into a BookEntity, stores
 * it through BookDao and returns it. fetchBook checks the HTTP status first, then the reply's
 * success flag, then the nested data object and its id. It throws at the first check that fails,
 * so nothing is saved unless every check passes.
 */
package app.book

import app.ebook.sync.BookInfoService
import app.util2.getStringOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import realm.BookDao
import realm.BookEntity

class BookRepository(
    private val service: BookInfoService,
    private val realmDao: BookDao
) {
    suspend fun fetchBook(bookId: Int): BookEntity {
        val response = service.getBookInfo(bookId)
        return if (response.isSuccessful) {
            // A null body becomes an empty string, which JSONObject cannot parse, so it throws
            // instead of yielding an empty object.
            val jsonObject = JSONObject(response.body()?.toString() ?: "")

            // A reply with no success key counts as successful; the error text is read only when
            // success is explicitly false.
            val success = jsonObject.optBoolean("success", true)
            val errorMessage =
                if (!success) jsonObject.optString("error", null) else null
            if (success) {
                val dataObject =
                    jsonObject.optJSONObject("data") ?: throw IllegalArgumentException(
                        "Invalid response format: missing data"
                    )
                val dataString = dataObject.toString()
                val data = dataString.let { JSONObject(it) }
                // -1 marks a missing or non-numeric id, so a reply whose real id is -1 is rejected
                // too.
                val id = data.optInt("id", -1)
                if (id == -1) throw IllegalArgumentException("Missing required field: id")

                val book = BookEntity(
                    id = id,
                    title = data.getStringOrNull("title"),
                    category = data.getStringOrNull("category"),
                    authorType = data.getStringOrNull("author_type"),
                    author = data.getStringOrNull("author"),
                    adaptedBy = data.getStringOrNull("adapted_by"),
                    abridgedBy = data.getStringOrNull("abridged_by"),
                    editedBy = data.getStringOrNull("edited_by"),
                    isbn = data.getStringOrNull("isbn"),
                    publisher = data.getStringOrNull("publisher"),
                    epublisher = data.getStringOrNull("epublisher"),
                    copyrightYear = data.getStringOrNull("copyright_year"),
                    copyrightStatement = data.getStringOrNull("copyright_statement"),
                    eclassLogo = if (data.has("eclass_logo") && !data.isNull("eclass_logo")) {
                        // optInt gives 0 for a value it cannot read as a number, and takeIf maps 0
                        // to null: 5 stays 5, while 0 or "abc" both become null; level and
                        // input_format below follow the same rule.
                        data.optInt("eclass_logo").takeIf { it != 0 }
                    } else null,
                    level = if (data.has("level") && !data.isNull("level")) {
                        data.optInt("level").takeIf { it != 0 }
                    } else null,
                    lexileLevel = data.getStringOrNull("lexile_level"),
                    remarks = data.getStringOrNull("remarks"),
                    remarksType = data.getStringOrNull("remarks_type"),
                    worksheetFilename = data.getStringOrNull("worksheet_filename"),
                    language = data.getStringOrNull("language"),
                    worksheetAnswerFilename = data.getStringOrNull("worksheet_answer_filename"),
                    inputFormat = if (data.has("input_format") && !data.isNull("input_format")) {
                        data.optInt("input_format").takeIf { it != 0 }
                    } else null
                )
                // The save runs on the IO dispatcher and is awaited before returning, so a failing
                // save throws out of fetchBook instead of returning the book.
                withContext(Dispatchers.IO){
                    realmDao.saveBook(book)
                }
                book
            } else {
                // With success false and no error key, this throws with "Unknown error".
                throw Exception(errorMessage ?: "Unknown error")
            }
        } else {
            throw Exception("Response not successful: ${response.message()}")
        }
    }
}
