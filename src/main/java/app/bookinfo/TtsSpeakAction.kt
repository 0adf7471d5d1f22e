package app.bookinfo

/**
 * Speaks [text] through [helper]; [isFirstPage] names the page being read (null for a selection
 * or a glossary term). Kind 0 is the only kind the callers use.
 */
class TtsSpeakAction(
    val helper: AudioHelper?,
    val text: String?,
    val isFirstPage: Boolean?,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        helper?.speak(text, isFirstPage)
    }
}
