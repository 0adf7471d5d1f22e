/*
 * Builds a Locator for a chosen glossary term in the current chapter and posts it to the parent
 * fragment manager as the "locator_selected" result, together with the term's text. It then pops
 * the back stack. The work runs on Dispatchers.Main because fragment manager calls must run on the
 * main thread.
 */
package app.glossary

import androidx.core.os.bundleOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vocabulary.GlossaryTerm
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

suspend fun sendLocatorOnIo(owner: GlossaryFragment, highlight: GlossaryTerm) {
    withContext(Dispatchers.Main) {
        // If there is no current chapter, no result is set and the glossary stays open.
        owner.viewModel.currentChapter.value?.let {
            val fromURL: Url? = Url(
                it.href
            )
            val xhtml = MediaType.XHTML
            val text = Locator.Text(
                highlight = highlight.term
            )
            // The listener for "locator_selected" reads the locator under "locator" and the plain
            // term under "text".
            bundleOf(
                    Pair(
                        "locator",
                        Locator(
                            href = fromURL!!,
                            mediaType = xhtml,
                            text = text
                        )
                    ),
                    Pair(
                        "text",
                        highlight.term
                    )
            ).let {
                owner.getParentFragmentManager().setFragmentResult(
                    "locator_selected", it
                )
            }
            // Closes the glossary only after the result has been set.
            owner.getParentFragmentManager().popBackStack()
        }
    }
}
