@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.notes.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Starts [block] on the first resumption and hands back its result on the second,
 * running in the given context.
 */
internal class ContextSuspendBlockContinuation(
    completion: Continuation<*>,
    context: CoroutineContext,
    val block: suspend () -> Any?
) : ContinuationImpl(completion as Continuation<Any?>, context) {
    /**
     * Label 0 means not started, 1 means the block is running, and 2 means done. A further
     * resumption throws.
     */
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                // A failed first resumption is rethrown, so the block never starts.
                result.getOrThrow()
                // The block runs with this continuation, which carries the given context.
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
