// Stand-in for a media3 holder of a resource the player releases once it is done with it (an
// R8-merged internal of the player, renamed by the decompiler; not public in media3).
package app.source

class ReleasableHolder(@JvmField val resource: Resource) {
    /** Something that frees what it holds on release(). */
    fun interface Resource {
        fun release()
    }
}
