package app.view.tree

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

/** Yields all of the [View]s in the view tree, including this one. */
suspend fun SequenceScope<View>.ViewTreeCoroutine(view: View) {
    yield(view)
    if (view is ViewGroup) {
        // The root is yielded before this, so the sequence starts with the root and then walks its
        // descendants depth-first.
        yieldAll(
            ViewTreeIterator(
                current = ViewChildIterator(view),
                mapper = ViewChildrenMapper
            )
        )
    }
}
