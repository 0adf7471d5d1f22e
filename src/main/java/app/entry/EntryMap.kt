package app.entry

/**
 * A read-only view of a header map, with the state attached to it after it is built.
 */
class EntryMap(private val headers: Map<String, String>) : Map<String, String> by headers {
    @JvmField
    var state: EntryState? = null
}
