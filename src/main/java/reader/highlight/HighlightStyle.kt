package reader.highlight

/**
 * How a highlight is drawn: a background box or an underline. [value] is the name the highlight
 * JSON ("type") and the page scripts use.
 */
enum class HighlightStyle(val value: String) {
    HIGHLIGHT("highlight"),
    UNDERLINE("underline");

    companion object {
        /** The style named [value] (case ignored); throws IllegalArgumentException for any other. */
        @JvmStatic
        fun fromValue(value: String): HighlightStyle =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown highlight type: $value")
    }
}
