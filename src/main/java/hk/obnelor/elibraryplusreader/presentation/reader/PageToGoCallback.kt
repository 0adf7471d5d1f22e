package hk.obnelor.elibraryplusreader.presentation.reader

import kotlin.jvm.internal.Ref

/**
 * Receives the page number that an interactive book's page script asks for (AndroidPageToGo) and
 * turns the reader to it on the main thread.
 */
class PageToGoCallback(private val fragment: ReaderFragment, private val kind: Int) : (Int) -> Unit {
    override fun invoke(page: Int) {
        val ref = Ref.IntRef()
        ref.element = page
        fragment.activity?.runOnUiThread(UiTask(1, fragment, ref))
    }
}
