package app.view.tree

/**
 * Something that can be switched on or off.
 */
interface ChapterTab {
    fun isEnabledFlag(): Boolean
}
