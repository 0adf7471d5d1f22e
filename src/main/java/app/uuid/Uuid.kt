package app.uuid

import java.io.Serializable

internal class Uuid internal constructor(
    val mostSignificantBits: Long,
    val leastSignificantBits: Long
) : Comparable<Uuid>, Serializable {

    companion object {
        /**
         * The nil UUID is a special form of UUID that is specified to have all
         * 128 bits set to zero.
         */
        val NIL = Uuid(0L, 0L)
    }

    /**
     * Compares this UUID with the specified UUID
     *
     * <p> The first of two UUIDs is greater than the second if the most
     * significant field in which the UUIDs differ is greater for the first
     * UUID.
     *
     *
     * @param   other That UUID to which this UUID is to be compared
     * @return  -1, 0 or 1 as this UUID is less than, equal to, or greater
     * than `other` UUID
     */
    override fun compareTo(other: Uuid): Int {
        // XOR with Long.MIN_VALUE flips the sign bit so signed compareTo gives unsigned order:
        // 0x8000000000000000 becomes 0 and 1 becomes Long.MIN_VALUE + 1, so the first ranks
        // higher. The low half decides only when the high halves match.
        return if (this.mostSignificantBits != other.mostSignificantBits) (this.mostSignificantBits xor java.lang.Long.MIN_VALUE).compareTo(
            other.mostSignificantBits xor java.lang.Long.MIN_VALUE
        ) else (this.leastSignificantBits xor java.lang.Long.MIN_VALUE).compareTo(
            other.leastSignificantBits xor java.lang.Long.MIN_VALUE
        )
    }

    /**
     * Returns true if and only if the given object is also
     * a [Uuid] that contains the same [mostSignificantBits] and
     * [leastSignificantBits] values as this UUID.
     *
     * @param  other
     * Object to be compared
     *
     * @return `true` if the objects are the same -
     * `false` otherwise
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is Uuid) {
            return false
        } else {
            val id = other as Uuid
            return this.mostSignificantBits == id.mostSignificantBits && this.leastSignificantBits == id.leastSignificantBits
        }
    }

    /**
     * @return  A hash code value for this Uuid
     */
    override fun hashCode(): Int {
        // Equal UUIDs hash alike, but swapped or equal halves collide: (1, 2) and (2, 1) give the
        // same hash, and any (a, a) hashes like NIL.
        return java.lang.Long.hashCode(this.mostSignificantBits xor this.leastSignificantBits)
    }

    /**
     * Returns the string representation of this UUID.
     *
     * @return  the string representation of this UUID
     */
    override fun toString(): String {
        // 32 hex digits plus 4 hyphens.
        val buf = ByteArray(36)

        // time 32
        d_2.f(
            mostSignificantBits,
            buf,
            0,
            0,
            4
        )
        // Hyphens at 8, 13, 18 and 23 give groups of 8-4-4-4-12 characters.
        buf[8] = '-'.code.toByte() // 8 gap is filled with separator

        // time 16
        d_2.f(
            mostSignificantBits,
            buf,
            9,
            4,
            6
        )
        buf[13] = '-'.code.toByte() // 13 gap is filled with separator

        // time/version 16
        d_2.f(
            mostSignificantBits,
            buf,
            14,
            6,
            8
        )
        buf[18] = '-'.code.toByte() // 18 gap is filled with separator

        // variant/sequence 16
        d_2.f(leastSignificantBits, buf, 19, 0, 2)
        buf[23] = '-'.code.toByte() // 23 gap is filled with separator

        // node 48
        d_2.f(leastSignificantBits, buf, 24, 2, 8)

        return String(buf, Charsets.UTF_8)
    }
}

/** Writes bytes [startIndex, endIndex) of a long (byte 0 the highest) as lower-case hex digits. */
private object d_2 {
    private val HEX = "0123456789abcdef".toByteArray()

    fun f(value: Long, dst: ByteArray, dstOffset: Int, startIndex: Int, endIndex: Int) {
        var offset = dstOffset
        for (index in startIndex until endIndex) {
            val byte = (value shr ((7 - index) * 8)).toInt() and 0xff
            dst[offset++] = HEX[byte shr 4]
            dst[offset++] = HEX[byte and 0xf]
        }
    }
}
