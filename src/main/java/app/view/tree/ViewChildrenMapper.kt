package app.view.tree

import android.view.View
import android.view.ViewGroup

/**
 * Transforms a [View] into a new [Iterator] which iterates over its children,
 * or null if the [View] is not a [ViewGroup].
 */
object ViewChildrenMapper : (View) -> ViewChildIterator? {

    /**
     * Any view that is not a ViewGroup maps to null, so leaf views yield no child iterator.
     */
    override fun invoke(view: View) = (view as? ViewGroup)?.let { ViewChildIterator(it) }
}
