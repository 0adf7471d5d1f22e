package streams

/**
 * Mutable state of a stream cipher, by [kind] (3: RC4, with its permutation table in [data] and
 * its two indices in [first] and [second]).
 */
class StateHolder(val kind: Int) {
    var data: Any? = null
    var first: Int = 0
    var second: Int = 0
}
