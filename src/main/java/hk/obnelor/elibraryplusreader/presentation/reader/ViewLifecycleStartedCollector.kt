/*
 * Runs ReaderLaunchBlock each time the fragment's view lifecycle reaches STARTED, cancels its
 * collectors when it drops below, and suspends until that lifecycle is destroyed.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class ViewLifecycleStartedCollector(
    private val fragment: ReaderFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            ReaderLaunchBlock(fragment)
        )
    }
}
