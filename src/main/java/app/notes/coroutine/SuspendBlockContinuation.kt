/*
 * A two-step continuation that runs a suspend block. The first invokeSuspend call checks the
 * incoming result and then calls the block with this object as its continuation. The second call,
 * which happens when the block resumes after suspending, passes the block's result through. Any
 * later call throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.notes.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Starts [block] on the first resumption and hands back its result on the second.
 */
internal class SuspendBlockContinuation(
    val block: suspend () -> Any?,
    completion: Continuation<*>
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    /**
     * Holds 0 before the block starts, 1 while waiting for the block, and 2 once its result has
     * been returned.
     */
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                // A suspend lambda compiles to a function that takes its continuation as the last
                // argument, so this cast calls it directly. If the block suspends, its
                // COROUTINE_SUSPENDED marker is returned here.
                return (block as (Continuation<Any?>) -> Any?)(this)
            }

            1 -> {
                label = 2
                return result.getOrThrow()
            }

            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
