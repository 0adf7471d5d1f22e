package random

/** A random source that draws from a [java.util.Random] given by [getRandom]. */
abstract class PooledRandomBase : RandomSource() {
    abstract fun getRandom(): java.util.Random

    override fun nextRawInt(): Int = getRandom().nextInt()

    /** The top bitCount bits of a random int; 0 for a bitCount of 0. */
    override fun nextBits(bitCount: Int): Int = getRandom().nextInt().ushr(32 - bitCount) and (-bitCount shr 31)
}
