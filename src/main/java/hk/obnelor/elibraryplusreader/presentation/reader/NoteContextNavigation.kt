/*
 * Carries a chapterId and initialTabIndex together, with data-class equality and copy.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

data class NoteContextNavigation(
    val chapterId: String,
    val initialTabIndex: Int
)
