package random

import app.task.TaskPool
import java.util.Random

/**
 * Random source that takes its [Random] instances from a [TaskPool].
 */
internal class PooledRandom() : PooledRandomBase() {

    val pool = TaskPool(8)

    /**
     * Every object in pool must be a Random, or this cast throws ClassCastException.
     */
    override fun getRandom() = pool.get() as Random

}
