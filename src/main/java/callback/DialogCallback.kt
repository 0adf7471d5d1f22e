package callback

import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment

/**
 * The confirm button of the reader's delete dialogs. Kind 1 deletes the highlight [itemId] of the
 * open book.
 */
class DialogCallback(
    private val kind: Int,
    private val fragment: ReaderFragment,
    private val itemId: String
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> fragment.viewModel.removeHighlight(itemId)
        }
    }
}
