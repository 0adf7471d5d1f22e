package app.io

import Ga.G_2
import Ga.c_2
import Ga.i_2
import Ga.k
import app.io.D_2
import app.io.w_2
import java.io.File
import java.io.FileInputStream

class SourceBody : D_2 {
    // 0: file, 1: byte string, 2: wrapped body
    private val kind: Int
    private val contentType: w_2?
    private val source: Any?

    constructor(contentType: w_2?, source: Any?, kind: Int) : super() {
        this.kind = kind
        this.contentType = contentType
        this.source = source
    }

    constructor(body: D_2?, contentType: w_2?) : super() {
        kind = 2
        source = body
        this.contentType = contentType
    }

    /**
     * Every kind returns the same contentType.
     */
    override fun b(): w_2? {
        return when (kind) {
            0 -> contentType
            1 -> contentType
            else -> contentType
        }
    }

    override fun a(): Long {
        return when (kind) {
            0 -> (source as File).length()
            1 -> (source as k).d().toLong()
            else -> (source as D_2).a()
        }
    }

    override fun c(sink: i_2) {
        when (kind) {
            0 -> {
                // Opens a new stream on each call, so the body can be written more than once; use
                // closes it even if writing fails.
                c_2(FileInputStream(source as File), G_2.d).use { fileSource ->
                    sink.o(fileSource)
                }
            }

            1 -> sink.j(source as k)
            else -> (source as D_2).c(sink)
        }
    }
}
