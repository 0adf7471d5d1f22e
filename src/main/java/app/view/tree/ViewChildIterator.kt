/*
 * Walks a ViewGroup's children by index and rereads childCount on every hasNext call.
 */
package app.view.tree

import android.view.View
import android.view.ViewGroup

/**
 * Iterates over the children of a given [ViewGroup].
 */
class ViewChildIterator(private val parent: ViewGroup) : MutableIterator<View> {

    private var index = 0

    override fun hasNext() = index < parent.childCount

    override fun next() = parent.getChildAt(index++) ?: throw IndexOutOfBoundsException()

    override fun remove() {
        // Stepping the index back keeps the next child, which shifts down into the freed slot,
        // from being skipped.
        parent.removeViewAt(--index)
    }
}
