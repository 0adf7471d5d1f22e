package H9

/**
 * Href helpers of the reader (R8 moved them here): hrefs of one chapter file are compared by the
 * file's name, without folders and fragment.
 */
object HrefNames {
    /** The file name an href points at: "OEBPS/Text/ch1.xhtml#p2" gives "ch1.xhtml". */
    @JvmStatic
    fun fileName(href: String): String = href.substringBefore('#').substringAfterLast('/')

    /** The chapter key of an href or chapter id, in the same form as [fileName]. */
    @JvmStatic
    fun chapterKey(value: String): String = fileName(value)
}
