package flags

/** Reader-wide state shared between the reader's screens. */
object ReaderFlags {
    /** True while the table of contents is shown over the reader. */
    @JvmStatic
    var isTocOpen = false
}
