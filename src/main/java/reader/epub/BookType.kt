package reader.epub

/**
 * Kind of book the reader opens (dc:bookType in the package document, upper-cased). The reader
 * screens switch on it: TEXT reflowable text books, IMAGE and FIXED/FIXED_PAGE fixed-layout page
 * books, INTERACTIVE page-by-page interactive books, AUDIO/AUDIOBOOK read-along books, and the
 * format kinds of the annotation and bookmark lists (EPUB, NORMAL_EPUB, PDF, PDF_1_PAGE,
 * PDF_2_PAGE, PDFTEXT, REFLOWABLE, ...). NONE when no book is open.
 * Stored by name (Book parcel, dc:bookType), so the names must stay as they are.
 */
enum class BookType {
    TEXT,
    IMAGE,
    INTERACTIVE,
    NONE,
    FIXED,
    FIXED_PAGE,
    REFLOWABLE,
    EpubFixedLayout,
    EpubReflowable,
    EPUB,
    NORMAL_EPUB,
    EBOOK,
    BOOK,
    WEBTOON,
    AUDIO,
    AUDIOBOOK,
    PDF,
    PDF_1_PAGE,
    PDF_2_PAGE,
    PDFTEXT,
}
