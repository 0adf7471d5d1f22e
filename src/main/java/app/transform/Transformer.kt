package app.transform

/**
 * Builds a new object from what it holds.
 */
interface Transformer {
    fun buildResult(): Any
}
