package random

/** The default random source; it hands every draw to the platform's [RandomSource.implementation]. */
class DefaultRandom : RandomSource() {
    override fun nextRawInt(): Int = implementation.nextRawInt()

    override fun nextBits(bitCount: Int): Int = implementation.nextBits(bitCount)

    override fun nextIntInRange(from: Int, until: Int): Int = implementation.nextIntInRange(from, until)
}
