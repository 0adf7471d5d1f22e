/*
 * Maps indices on a RectsUpdateAction list to their mirrored position from the end, and filters
 * any iterable by a runtime class.
 */
package app.util2

import app.graphics.RectsUpdateAction

public abstract class CollectionFilters : CollectionUtilsBase() {


    fun RectsUpdateAction.reverseElementIndex(index: Int): Int {
        // Valid indices are 0..lastIndex; with size 5, index 1 maps to 3.
        if (index < 0 || index > CommonUtils.lastIndex(this)) throw IndexOutOfBoundsException("Element index $index must be in range [${0..CommonUtils.lastIndex(this)}].")
        return CommonUtils.lastIndex(this) - index
    }

    fun RectsUpdateAction.reversePositionIndex(index: Int): Int {
        // Positions include size itself; with size 5, position 5 maps to 0.
        if (index < 0 || index > size) throw IndexOutOfBoundsException("Position index $index must be in range [${0..size}].")
        return size - index
    }

    public fun Iterable<*>.filterIsInstance(klass: Class<*>): ArrayList<Any?> {
        val destination = ArrayList<Any?>()
        for (element in this) if (klass.isInstance(element)) {
            destination.add(element)
        }
        return destination
    }
}
