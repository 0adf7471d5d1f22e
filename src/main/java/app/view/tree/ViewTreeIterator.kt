package app.view.tree

import android.view.View

/**
 * Iterates through a tree structure depth-first.
 *
 * @property current An iterator over the top level nodes in the tree.
 * @property mapper A function which transforms a node in the tree into an iterator over its children,
 * or null if the node has no children.
 */
class ViewTreeIterator(
    private var current: Iterator<View>,
    private val mapper: ViewChildrenMapper
) : Iterator<View> {

    private val stack = ArrayList<Iterator<View>>()

    override fun hasNext() = current.hasNext()

    override fun next(): View {
        val next = current.next()
        val children = mapper(next)
        // A node with children saves the sibling iterator so the walk resumes there once the
        // subtree is done.
        if (children != null && children.hasNext()) {
            stack.add(current)
            current = children
        } else {
            // Finished levels are popped until one has nodes left, so hasNext on current alone
            // covers the whole tree.
            while (!current.hasNext() && stack.isNotEmpty()) {
                current = stack.last()
                stack.removeLast()
            }
        }
        return next
    }
}
