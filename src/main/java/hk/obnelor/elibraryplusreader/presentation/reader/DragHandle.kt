package hk.obnelor.elibraryplusreader.presentation.reader

/** The two selection handles; the page script gets the name ("START" or "END"). */
enum class DragHandle {
    START,
    END
}
