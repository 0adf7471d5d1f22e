/*
 * Turns two abstract primitives, raw ints and a given number of random bits, into uniformly
 * distributed ints in a half-open range. The companion picks the platform implementation once,
 * when it is initialised.
 */
package random

import platform.VersionInfo
import random.platform.LegacyRandom

/**
 * The random int source.
 */
abstract class RandomSource {

    abstract fun nextRawInt(): Int
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Throws when until <= from. The width n wraps negative when it exceeds Int.MAX_VALUE.
     */
    open fun nextIntInRange(from: Int, until: Int): Int {
        require(until > from) { "Random range is empty: [$from, $until)." }

        val n = until - from
        return if ((n > 0) || (n == Int.MIN_VALUE)) {
            // A power of two takes exactly that many bits: n = 8 uses nextBits(3) for 0..7, and n
            // = Int.MIN_VALUE, the width 2^31, uses nextBits(31).
            from + if ((-n and n) == n) {
                // 2^k 所特有的规则.
                nextBits(31 - Integer.numberOfLeadingZeros(n))
            } else {
                var ui: Int
                var rand: Int
                do {
                    // ui is a non-negative 31-bit value. When it falls in the last partial block
                    // of size n, the check below overflows negative and the draw is rejected, so
                    // every residue stays equally likely.
                    ui = nextRawInt() ushr 1
                    rand = ui % n
                    // 溢出说明落在不可接受的区域内, 重新取随机数.
                } while ((ui - rand) + (n - 1) < 0)
                rand
            }
        } else {
            // 区间超出 Int 范围: 重试直到随机数落入 [from, until).
            var rnd = nextRawInt()
            // Reached only for widths above 2^31, so more than half of all ints are in range and
            // few retries are needed.
            while ((from > rnd) || (rnd >= until)) {
                rnd = nextRawInt()
            }
            rnd
        }
    }

    companion object {
        @JvmField
        val defaultSource = DefaultRandom()

        /**
         * Pooled source below SDK 34, otherwise [LegacyRandom]; also [LegacyRandom] when the SDK version is unknown.
         */
        @JvmField
        val implementation: PooledRandomBase = VersionInfo.sdkVersion.let { sdkVersion ->
            if (sdkVersion != null && sdkVersion < 34) PooledRandom() else LegacyRandom()
        }
    }
}
