/*
 * Handles a tapped glossary term by tag: tag 0 sends the term's locator from a coroutine, and any
 * other tag speaks the term's wording aloud. The caller receives Unit either way.
 */
package app.glossary

import timber.log.Timber
import androidx.lifecycle.lifecycleScope
import app.bookinfo.TtsSpeakAction
import vocabulary.GlossaryTerm
import kotlinx.coroutines.launch

class GlossaryAction(
    private val fragment: GlossaryFragment,
    private val tag: Int
) : (Any?) -> Any? {

    override operator fun invoke(p0: Any?): Any? {
        val term = p0 as GlossaryTerm
        when (tag) {
            0 -> {
                // Launching in the view lifecycle scope cancels the send when the fragment's view
                // is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    sendLocatorOnIo(fragment, term)
                }
            }
            else -> {
                val helper = fragment.ttsHelper
                val text = term.wording
                val speakAction = TtsSpeakAction(helper, text, null, 0)
                // A null helper also counts as unavailable, because the safe call yields null,
                // which is not true.
                if (helper?.isAvailable() != true) {
                    Timber.w("TTS not available")
                } else {
                    speakAction.invoke()
                }
            }
        }
        return Unit
    }
}
