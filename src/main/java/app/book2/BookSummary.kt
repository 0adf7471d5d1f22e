package app.book2

/**
 * One page of a page-based (interactive or image) book: the page [id], the [bookId] and
 * [chapterId] it belongs to, its [pageNumber] in the book, the chapter file [href] it was cut from,
 * the chapter's <head> children ([headContent]) and the page's own markup ([bodyContent]).
 * [pageType] is the page's side in a spread ("left_page"/"right_page"), when the book says.
 */
data class BookSummary(
    val id: String,
    val bookId: Int,
    val chapterId: String,
    val pageNumber: Int = 0,
    val href: String = "",
    val headContent: String,
    val bodyContent: String,
    val pageType: String? = null,
)
