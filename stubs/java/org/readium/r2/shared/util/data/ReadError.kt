// Stand-in for Readium kotlin-toolkit (not served here): the error of reading a resource.
package org.readium.r2.shared.util.data

sealed class ReadError(val message: String, val cause: Throwable? = null) {
    class Access(cause: Throwable) : ReadError("An error occurred while attempting to read the resource.", cause)
    class Decoding(message: String, cause: Throwable? = null) : ReadError(message, cause)
    class OutOfMemory(cause: OutOfMemoryError) : ReadError("The resource is too large to be read on this device.", cause)
    class UnsupportedOperation(message: String) : ReadError(message)

    override fun toString(): String = "${javaClass.simpleName}: $message"
}
