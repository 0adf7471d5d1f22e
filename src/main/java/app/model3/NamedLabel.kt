/*
 * Pairs a name with a nullable label, printing only the name.
 */
package app.model3

data class NamedLabel(val name: String, val label: String?) {
    override fun toString(): String = name

    companion object {
        /**
         * Shared fallback instance whose label is null.
         */
        val UNKNOWN = NamedLabel("UNKNOWN", null)
    }
}
