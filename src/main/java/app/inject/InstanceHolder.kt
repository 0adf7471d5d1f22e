package app.inject

/**
 * Supplies the one instance it was made with.
 */
class InstanceHolder(@JvmField val instance: Any?) : ResourceProvider {
    override fun get(): Any = instance!!
}
