package app.engine

import androidx.core.util.Pools
import com.bumptech.glide.load.engine.executor.GlideExecutor

/**
 * A job that loads one resource on one of its executors (disk cache, source, unlimited source or
 * animation) and reports to its listeners; the pool takes it back for reuse.
 */
class ResourceJob(
    @JvmField val diskCacheExecutor: GlideExecutor,
    @JvmField val sourceExecutor: GlideExecutor,
    @JvmField val sourceUnlimitedExecutor: GlideExecutor,
    @JvmField val animationExecutor: GlideExecutor,
    @JvmField val jobListener: JobListener,
    @JvmField val resourceListener: JobListener,
    @JvmField val pool: Pools.Pool<*>,
) {
    /** Runs the work on the executor that fits it, and tells both listeners the result. */
    fun start(work: () -> Any?, useAnimationPool: Boolean, useUnlimitedSource: Boolean) {
        val executor = when {
            useUnlimitedSource -> sourceUnlimitedExecutor
            useAnimationPool -> animationExecutor
            else -> sourceExecutor
        }
        executor.execute {
            val result = work()
            jobListener.onJobComplete(this, result)
            resourceListener.onJobComplete(this, result)
        }
    }

    fun cancel() {
        jobListener.onJobCancelled(this)
    }

    /** Makes the jobs; one shared instance serves every caller. */
    class Factory

    companion object {
        @JvmField
        val defaultFactory = Factory()
    }
}
