/*
 * Wraps the AndroidX simple object pool so that acquire and release run one at a time under a
 * shared lock object.
 */
package app.cache

import androidx.core.util.Pools

class SynchronizedPool(size: Int) : Pools.SimplePool<Any>(size) {
    override fun acquire(): Any? {
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun release(instance: Any): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    val lock = Any()
}
