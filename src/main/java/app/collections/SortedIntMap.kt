/*
 * Maps int keys to values with two parallel arrays kept sorted by key and searched by binary
 * search over the first size slots. append is the fast path for a key above the current maximum
 * and hands any other key to put; put overwrites, reuses a DELETED slot at the insertion point or
 * shifts later entries right. Both grow the arrays with the same size rounding, and get hides
 * DELETED entries.
 */
package app.collections

class SortedIntMap : Cloneable {

    @JvmField
    var keys: IntArray
    @JvmField
    var values: Array<Any?>
    @JvmField
    var size: Int = 0

    /**
     * Takes the smallest 2^i − 12 (i from 4) that holds 40: 2^6 − 12 = 52, so both arrays start
     * with 52 / 4 = 13 slots.
     */
    init {
        var idealSize = 40
        var i = 4
        while (true) {
            if (i >= 32) {
                break
            }
            if (40 <= (1 shl i) - 12) {
                idealSize = (1 shl i) - 12
                break
            }
            i++
        }
        val arraySize = idealSize / 4
        keys = IntArray(arraySize)
        values = arrayOfNulls(arraySize)
    }

    fun append(key: Int, any: Any?) {
        // A key not above the last one can't go at the end, so put places it in order.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, any)
        } else {
            if (size >= keys.size) {
                // Grow to the next allocation-friendly size
                var intArraySize = ((size + 1) * 4)
                var i = 4
                while (true) {
                    if (i >= 32) {
                        break
                    }
                    if (intArraySize <= (1 shl i) - 12) {
                        intArraySize = (1 shl i) - 12
                        break
                    }
                    i++
                }
                // For size 13, (13 + 1) * 4 = 56 rounds up to 2^7 − 12 = 116, giving 116 / 4 = 29
                // slots; copyOf keeps the entries and pads the rest.
                val arraySize = intArraySize / 4
                keys = keys.copyOf(arraySize)
                values = values.copyOf(arraySize)
            }
            keys[size] = key
            values[size] = any
            size++
        }
    }

    operator fun get(key: Int): Any? {
        // Searching only the first size slots ignores the spare capacity past the end.
        val index = java.util.Arrays.binarySearch(keys, 0, size, key)
        if (index >= 0) {
            // A stored DELETED reads as null, the same as an absent key.
            if (values[index] !== DELETED) {
                return values[index]
            }
        }
        return null
    }

    fun put(key: Int, any: Any?) {
        val index = java.util.Arrays.binarySearch(keys, 0, size, key)
        if (index >= 0) {
            values[index] = any
        } else {
            // A negative result encodes the insertion point
            val index = index.inv()
            // Reuse a slot whose entry was deleted
            if (index < size && values[index] === DELETED) {
                // Order still holds: by the search the new key lies between its neighbours, and
                // size stays the same.
                keys[index] = key
                values[index] = any
                return
            }
            if (size >= keys.size) {
                var nSize = ((size + 1) * 4)
                var i = 4
                while (true) {
                    if (i >= 32) {
                        break
                    }
                    if (nSize <= (1 shl i) - 12) {
                        nSize = (1 shl i) - 12
                        break
                    }
                    i++
                }
                val arraySize = nSize / 4
                keys = keys.copyOf(arraySize)
                values = values.copyOf(arraySize)
            }
            // Shifts entries from the insertion point one slot right to open it; inserting at the
            // end skips the copy.
            if (size - index != 0) {
                keys.copyInto(keys, index + 1, index, size)
                values.copyInto(values, index + 1, index, size)
            }
            keys[index] = key
            values[index] = any
            size++
        }
    }

    override fun clone(): Any {
        // super.clone copies the array references, so both arrays are cloned to keep the copy's
        // writes apart; the values themselves are shared.
        val clone = super.clone() as SortedIntMap
        clone.keys = keys.clone()
        clone.values = values.clone()
        return clone
    }

    override fun toString(): String {
        if (size <= 0) {
            return "{}"
        }
        val buffer = StringBuilder(size * 28)
        buffer.append('{')
        for (i in 0 until size) {
            if (i > 0) {
                buffer.append(", ")
            }
            val key = keys[i]
            buffer.append(key)
            buffer.append('=')
            val value = values[i]
            // A map stored as its own value prints as (this Map) instead of recursing.
            if (value !== this) {
                buffer.append(value)
            } else {
                buffer.append("(this Map)")
            }
        }
        buffer.append('}')
        return buffer.toString()
    }

    companion object {
        /** Marks the value slot of a deleted entry. */
        @JvmField
        val DELETED = Any()
    }
}
