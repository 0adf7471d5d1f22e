package app.ui2

import java.nio.ByteBuffer

/**
 * A flatbuffer table read from a font's emoji metadata map: the [buffer] it lives in, where the
 * table and its vtable start, and the vtable's length ([shortValue]).
 */
class SecondaryViewAdapter {
    var buffer: ByteBuffer? = null
    var tablePosition: Int = 0
    var vtablePosition: Int = 0
    var shortValue: Short = 0
}
