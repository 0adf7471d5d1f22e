package app.bookinfo

/**
 * One path of an EPUB CFI: its steps ("/4/2[id]"...) and what ends it (a character offset, an
 * assertion), as CfiUtils reads and writes them.
 */
data class DomPath(
    val steps: List<CFIStep>,
    val terminal: CFITerminal = CFITerminal(),
)
