/*
 * Collects the view model's events flow, handing every event to one SharedEventHandler.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ReaderStateCollector2(
    private val fragment: ReaderFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Shared by the handler across emissions
        val ref = Ref.ObjectRef<Any?>()
        fragment.viewModel.events.collect(SharedEventHandler(fragment, ref))
    }
}
