package app.cache

import app.media.ObjectPool

/**
 * Acquire and release share one lock, so pool state changes one thread at a time.
 */
class SynchronizedPool(size: Int) : ObjectPool(size) {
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
