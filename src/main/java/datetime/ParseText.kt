package datetime

/**
 * Shortens input quoted in a parse error message.
 */
object ParseText {
    /**
     * Text longer than maxLength is cut to maxLength characters and ends with "...".
     */
    @JvmStatic
    fun truncate(maxLength: Int, text: CharSequence): String =
        if (text.length <= maxLength) text.toString() else text.subSequence(0, maxLength).toString() + "..."
}
