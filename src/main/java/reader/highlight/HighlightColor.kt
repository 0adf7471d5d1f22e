package reader.highlight

/**
 * Colour of a highlight, with its hex code. The order is meant: ordinals 0 to 4 are drawn as
 * highlights, 5 and 6 as underlines (NoteAdapter, NoteListFilter).
 */
enum class HighlightColor(val hex: String) {
    HIGHLIGHT_YELLOW("#FAD851"),
    HIGHLIGHT_BLUE("#7FC4F5"),
    HIGHLIGHT_RED("#F58B8B"),
    HIGHLIGHT_GREEN("#8BD37A"),
    HIGHLIGHT_PURPLE("#C7A0F0"),
    UNDERLINE_RED("#E53935"),
    UNDERLINE_BLUE("#1E88E5");

    companion object {
        /** The colour whose hex code or name is [value] (case ignored), or null for none. */
        @JvmStatic
        fun fromValue(value: String?): HighlightColor? =
            entries.firstOrNull { it.hex.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }
}
