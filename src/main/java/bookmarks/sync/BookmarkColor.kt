package bookmarks.sync

/**
 * Colour of a bookmark, with the hex code the e-book server stores for it; in the order whose
 * ordinal the page's bookmark mark reads (ReaderFlowCollector: blue, yellow, red).
 */
enum class BookmarkColor(val hex: String) {
    BOOKMARK_BLUE("#7FC4F5"),
    BOOKMARK_YELLOW("#FAD851"),
    BOOKMARK_RED("#F58B8B");

    companion object {
        /** The colour whose hex code or name is [value] (case ignored), or null for none. */
        @JvmStatic
        fun fromValue(value: String?): BookmarkColor? =
            entries.firstOrNull { it.hex.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }
}
