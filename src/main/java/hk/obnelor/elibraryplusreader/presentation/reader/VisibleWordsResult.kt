/*
 * Pairs the first and last visible words; either may be null.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

data class VisibleWordsResult(
    val firstVisibleWord: VisibleWordInfo?,
    val lastVisibleWord: VisibleWordInfo?
)
