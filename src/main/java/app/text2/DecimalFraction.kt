/*
 * Stores a fixed-point value as an integer numerator and a digit count, so 1.25 with two digits is
 * 125. Comparison and equality rescale both sides to the larger digit count, then compare
 * numerators.
 */
package app.text2

import kotlin.math.abs

/**
 * Simple implementation of a fraction number with a fixed number of digits after the comma.
 */
internal class DecimalFraction(val numerator: Int, val digits: Int) : Comparable<DecimalFraction> {
    init {
        require(digits >= 0) { "Digits must be non-negative, but was $digits" }
    }

    /**
     * Raising the scale multiplies and lowering it divides, truncating toward zero: 125 at two
     * digits becomes 1250 at three and 12 at one.
     */
    fun rescale(targetDigits: Int): Int {
        return if (targetDigits == digits) {
            numerator
        } else if (targetDigits > digits) {
            numerator * NumericText.POWERS_OF_TEN[targetDigits - digits]
        } else {
            numerator / NumericText.POWERS_OF_TEN[digits - targetDigits]
        }
    }

    override operator fun compareTo(other: DecimalFraction): Int {
        val newDigits = maxOf(digits, other.digits)
        return rescale(newDigits).compareTo(other.rescale(newDigits))
    }

    override fun equals(other: Any?): Boolean {
        if (other !is DecimalFraction) {
            return false
        }

        val newDigits = maxOf(digits, other.digits)
        return rescale(newDigits).compareTo(other.rescale(newDigits)) == 0
    }

    override fun hashCode(): Int {
        throw UnsupportedOperationException("DecimalFraction is not supposed to be used as a hash key")
    }

    override fun toString(): String {
        val power = NumericText.POWERS_OF_TEN[digits]
        val integerPart = numerator / power
        val decimalPart = abs(numerator % power) + power // Add power and remove leading 1
        val decimalString = decimalPart.toString().removePrefix("1")
        // Integer division loses the sign when the whole part is zero, so -5 at two digits gives
        // integerPart 0 and prints as -0.05 only through this prefix.
        val sign = if (numerator < 0 && integerPart == 0) "-" else ""
        return "$sign$integerPart.$decimalString"
    }
}
