/*
 * One CFI path step: its kind, a decoded zero-based index and an optional bracket assertion.
 */
package app.bookinfo

data class CFIStep(
    val type: String,
    val index: Int,
    val assertion: String?,
)
