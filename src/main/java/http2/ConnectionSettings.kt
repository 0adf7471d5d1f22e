package http2

/** HTTP/2 SETTINGS values by id (RFC 7540 section 6.5.2); only the ids set count. */
class ConnectionSettings {
    private var set = 0
    private val values = IntArray(10)

    fun set(id: Int, value: Int): ConnectionSettings {
        if (id < 0 || id >= values.size) return this
        set = set or (1 shl id)
        values[id] = value
        return this
    }

    fun isSet(id: Int): Boolean = set and (1 shl id) != 0

    /** SETTINGS_INITIAL_WINDOW_SIZE (id 7), 65535 when not set. */
    fun initialWindowSize(): Int = if (isSet(7)) values[7] else 65535

    /** Takes each value that other sets. */
    fun mergeFrom(other: ConnectionSettings) {
        for (i in values.indices) {
            if (other.isSet(i)) set(i, other.values[i])
        }
    }
}
