/*
 * Exposes an enum constant array as a read-only, random-access, serializable list. Lookups by
 * element use the constant's ordinal as the array index and then confirm identity, so contains and
 * indexOf run in constant time without scanning.
 */
package app.util.enums

import java.io.Serializable
import java.util.RandomAccess

class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, RandomAccess, Serializable {
    override val size: Int get() = entries.size
    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: E): Boolean {
        // Array.indexOf always uses linear search
        // Use ordinal() check first for better performance
        return entries.getOrNull(element.ordinal) === element
    }

    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        // If the array does not hold that exact constant at its ordinal, for example because the
        // array is shorter, -1 is returned.
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * Only the ordinal position is ever checked, so the last index equals the first.
     */
    override fun lastIndexOf(element: E) = indexOf(element)
}
