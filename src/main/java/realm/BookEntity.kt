package realm

import io.realm.RealmObject

/**
 * Realm row of a book's information from the e-book server (BookRepository.fetchBook), shown on
 * the reader's book-info page (BookInfoHtml). Zero levels, logos and input formats are kept as null.
 */
class BookEntity(
    var id: Int = 0,
    var title: String? = null,
    var category: String? = null,
    var authorType: String? = null,
    var author: String? = null,
    var adaptedBy: String? = null,
    var abridgedBy: String? = null,
    var editedBy: String? = null,
    var isbn: String? = null,
    var publisher: String? = null,
    var epublisher: String? = null,
    var copyrightYear: String? = null,
    var copyrightStatement: String? = null,
    var eclassLogo: Int? = null,
    var level: Int? = null,
    var lexileLevel: String? = null,
    var remarks: String? = null,
    var remarksType: String? = null,
    var worksheetFilename: String? = null,
    var language: String? = null,
    var worksheetAnswerFilename: String? = null,
    var inputFormat: Int? = null,
) : RealmObject()
