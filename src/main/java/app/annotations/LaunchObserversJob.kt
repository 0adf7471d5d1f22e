/*
 * Starts two coroutines in this scope, one passing visible items and one passing load state to
 * AnnotationListCollector.
 */
package app.annotations

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchObservers(fragment: NotesFragment) {
    launch {
        fragment.viewModel.visibleItems.collect(
            AnnotationListCollector(fragment, 0)
        )
    }
    launch {
        fragment.viewModel.state.collect(
            AnnotationListCollector(fragment, 1)
        )
    }
}
