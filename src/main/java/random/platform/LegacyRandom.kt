package random.platform

import random.PooledRandomBase
import java.util.concurrent.ThreadLocalRandom

/** Draws from the thread's [ThreadLocalRandom]. */
class LegacyRandom : PooledRandomBase() {
    override fun getRandom(): java.util.Random = ThreadLocalRandom.current()
}
