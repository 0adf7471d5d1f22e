/*
 * Applies decorations to the navigator fragment's "highlights" group, and does nothing when no
 * navigator fragment exists.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

suspend fun applyHighlights(
    viewModel: ReaderFragment,
    highlights: List<org.readium.r2.navigator.Decoration>
) {
    viewModel.navigatorFragment?.applyDecorations(highlights, "highlights")
}
