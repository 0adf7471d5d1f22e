package app.datastore

import kotlinx.coroutines.CoroutineScope

/**
 * Returns a block that, run in a [CoroutineScope], applies [transform] to [data] and returns its result.
 */
fun <T, R> transformBlock(transform: suspend (T) -> R, data: T): suspend CoroutineScope.() -> R = {
    transform(data)
}
