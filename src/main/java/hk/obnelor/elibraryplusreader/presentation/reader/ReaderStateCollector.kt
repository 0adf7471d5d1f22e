/*
 * Reapplies presentation whenever ReaderSettings are emitted, according to the fragment's current
 * reading mode. Text mode refreshes every WebView and the page layout, image mode only the layout,
 * and interactive mode the title; the theme follows in every mode.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import reader.epub.BookType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import reader.epub.ReaderSettings

class ReaderStateCollector(
    private val readerFragment: ReaderFragment,
    private val lastFontSizeScale: Ref.ObjectRef<Float?>
) : FlowCollector<ReaderSettings> {
    override suspend fun emit(value: ReaderSettings) {
        val isDoublePageModeActive = readerFragment.isDoublePageMode()

        when (readerFragment.getReadingMode()) {
            BookType.TEXT -> {
                val currentScale = value.fontSizeRatio

                readerFragment.forEachWebView(CharacterListStyleAction(currentScale, readerFragment))
                readerFragment.applyPageLayout(isDoublePageModeActive)

                // lastFontSizeScale persists across emissions. When it differs from the new ratio,
                // as a null does on the first emission, the reader returns to startLocator and the
                // ratio is stored, so an unchanged scale skips navigation.
                if (lastFontSizeScale.element != currentScale) {
                    val startLocator = readerFragment.startLocator
                    if (startLocator != null) {
                        readerFragment.navigatorFragment?.go(startLocator, false)
                    }

                    lastFontSizeScale.element = currentScale
                }
            }
            BookType.IMAGE -> {
                readerFragment.applyPageLayout(isDoublePageModeActive)
            }
            BookType.INTERACTIVE -> {
                val currentUiState = readerFragment.viewModel.uiState.value
                readerFragment.updateTitle(currentUiState)
            }
            else -> {}
        }

        // The theme (bars, page) is applied and the reader refreshed in every mode, after the
        // mode-specific work: a theme picked in the settings shows on the reader under them.
        readerFragment.applyTheme()
    }
}
