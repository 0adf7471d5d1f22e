/*
 * An OkHttp request body whose length and bytes come from one of three sources chosen by a kind
 * code: a file, an in-memory byte string, or another request body it wraps. Every override
 * dispatches on that code and casts the stored source to match.
 */
package app.io

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.ByteString
import okio.source
import java.io.File
import java.io.FileInputStream

class SourceBody : RequestBody {
    // 0: file, 1: byte string, 2: wrapped body
    private val kind: Int
    private val contentType: MediaType?
    private val source: Any?

    constructor(contentType: MediaType?, source: Any?, kind: Int) : super() {
        this.kind = kind
        this.contentType = contentType
        this.source = source
    }

    /**
     * Fixes the kind at the wrapping case and reports the content type passed here, not the
     * wrapped body's own.
     */
    constructor(body: RequestBody?, contentType: MediaType?) : super() {
        kind = 2
        source = body
        this.contentType = contentType
    }

    override fun contentType(): MediaType? {
        return when (kind) {
            0 -> contentType
            1 -> contentType
            else -> contentType
        }
    }

    /**
     * The kind and the source must agree, because a mismatched source makes the cast throw.
     */
    override fun contentLength(): Long {
        return when (kind) {
            0 -> (source as File).length()
            1 -> (source as ByteString).size.toLong()
            else -> (source as RequestBody).contentLength()
        }
    }

    override fun writeTo(sink: BufferedSink) {
        when (kind) {
            0 -> {
                // use closes the file stream once writeAll has copied the whole file, even if
                // writing fails.
                FileInputStream(source as File).source().use { fileSource ->
                    sink.writeAll(fileSource)
                }
            }

            1 -> sink.write(source as ByteString)
            else -> (source as RequestBody).writeTo(sink)
        }
    }
}
