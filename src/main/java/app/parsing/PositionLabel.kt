package app.parsing

/**
 * A position in the text being parsed and what was expected there, for parse error messages.
 */
class PositionLabel(val index: Int, private val text: () -> String) {
    fun label(): String = text()
}
