package app.entry

/**
 * The state attached to an entry map: whether it has been read since it was built.
 */
class EntryState {
    @JvmField
    var consumed: Boolean = false
}
