package state

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.search2.SearchFragment
import com.ralravik.eclass.R
import org.readium.r2.shared.publication.Publication
import reader.epub.EpubDisplaySettings

/**
 * Reader-wide flags and the way from the reader to its full-text search screen.
 */
object DateFormatter {
    /** Set when the reader hands over to the note editor. */
    @JvmField
    var enabled: Boolean = false

    /** Set when the reader opens a screen whose return must not reload the book. */
    @JvmField
    var suppressReload: Boolean = false

    /** Opens [SearchFragment] over the reader for [publication]; [initialQuery] is searched at once. */
    fun openSearch(
        fragment: Fragment,
        publication: Publication,
        displaySettings: EpubDisplaySettings,
        initialQuery: String?
    ) {
        val searchFragment = SearchFragment().apply {
            this.publication = publication
            bookDisplaySettings = displaySettings
            if (initialQuery != null) {
                arguments = Bundle().apply { putString("arg_initial_query", initialQuery) }
            }
        }
        fragment.requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(R.id.elpr_fragment_container, searchFragment)
            // Back returns to the reader.
            addToBackStack(fragment.javaClass.simpleName)
            commit()
        }
    }

    /** Searches the book for the text the reader has selected. */
    fun handleSelection(
        fragment: Fragment,
        publication: Publication,
        displaySettings: EpubDisplaySettings,
        selectedText: String
    ) {
        openSearch(fragment, publication, displaySettings, selectedText)
    }
}
