/*
 * Bundles several roles around one message string. It logs debug and error lines under the tag
 * "Fetch" and reports the message as its detail. As a Gson ObjectConstructor it always throws
 * JsonIOException carrying the message, and it also joins items using the message as the
 * separator. The constructors set kind to 3 or 4, but throwError treats every kind the same. The
 * listener callbacks do nothing.
 */
package app.json

import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import errors.ErrorReporter
import java.io.IOException
import java.util.Objects

class JsonFailure(
    var message: String?,
    val kind: Int,
) : CursorListener, ErrorReporter, ObjectConstructor<Any?> {

    constructor(message: String) : this(message, 3)

    /** As a download manager's logger. */
    fun debug(text: String) {
        android.util.Log.d("Fetch", text)
    }

    fun e(text: String, error: Throwable?) {
        android.util.Log.e("Fetch", text, error)
    }

    override fun getDetail(): String? {
        return message
    }

    constructor() : this(null, 4)

    /** As a JSON object creator that cannot create: throws its message. */
    override fun construct(): Any? = throwError()

    override fun throwError(): Nothing {
        when (kind) {
            1 -> throw JsonIOException(message)
            else -> throw JsonIOException(message)
        }
    }

    // Appends the items to the builder, separated by the message text.
    fun appendJoined(builder: StringBuilder, iterator: Iterator<*>) {
        val out: Appendable = builder
        try {
            if (iterator.hasNext()) {
                val first = iterator.next()
                // A null item throws NullPointerException after the earlier items have already
                // been appended.
                Objects.requireNonNull(first)
                out.append(if (first is CharSequence) first else first.toString())
                while (iterator.hasNext()) {
                    // With the message ", ", the items a and b give "a, b".
                    out.append(message)
                    val next = iterator.next()
                    Objects.requireNonNull(next)
                    out.append(if (next is CharSequence) next else next.toString())
                }
            }
        } catch (e: IOException) {
            // StringBuilder does not throw IOException, so this catch is there only for the
            // Appendable signature.
            throw AssertionError(e)
        }
    }

    fun onError(message: String, throwable: Exception) {
    }

    fun onMessage(message: String) {
    }

    override fun write(program: BindableProgram?) {
    }

}
