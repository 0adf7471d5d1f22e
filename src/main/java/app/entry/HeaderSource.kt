package app.entry

/**
 * Something that carries request headers, name to value.
 */
interface HeaderSource {
    fun headers(): Map<String, String>
}
