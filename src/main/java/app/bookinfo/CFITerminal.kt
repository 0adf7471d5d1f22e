/*
 * The end of a CFI path: an optional character offset and an optional bracket assertion.
 */
package app.bookinfo

data class CFITerminal(
    val offset: Int? = null,
    val assertion: String? = null,
)
