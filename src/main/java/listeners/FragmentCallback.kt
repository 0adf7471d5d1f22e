package listeners

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import search.SearchResult

/**
 * Tap on a result of the reader's search screen (kind 3, owner: the SearchFragment): the reader
 * behind it is sent to the result's locator under "locator_selected", with the matched text, and
 * the search screen closes.
 */
class FragmentCallback(private val owner: Fragment, private val kind: Int) : (SearchResult) -> Unit {
    override fun invoke(result: SearchResult) {
        val manager = owner.parentFragmentManager
        manager.setFragmentResult(
            "locator_selected",
            bundleOf("locator" to result.locator, "text" to result.locator.text.highlight)
        )
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack()
        }
    }
}
