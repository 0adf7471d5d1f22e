package app.collections

/**
 * A list that is filled once and then frozen: after isReadOnly is set, every change throws.
 */
class ContentItem(initialCapacity: Int) : AbstractMutableList<Any?>(), RandomAccess {
    private val items = ArrayList<Any?>(initialCapacity)

    @JvmField
    var isReadOnly: Boolean = false

    val count: Int get() = items.size

    override val size: Int get() = items.size

    /** Throws when the list has been frozen. */
    fun ensureMutable() {
        if (isReadOnly) throw UnsupportedOperationException()
    }

    override fun get(index: Int): Any? = items[index]

    override fun add(index: Int, element: Any?) {
        ensureMutable()
        items.add(index, element)
    }

    override fun removeAt(index: Int): Any? {
        ensureMutable()
        return items.removeAt(index)
    }

    override fun set(index: Int, element: Any?): Any? {
        ensureMutable()
        return items.set(index, element)
    }

    companion object {
        /** The shared frozen empty list. */
        @JvmField
        val EMPTY = ContentItem(0).also { it.isReadOnly = true }
    }
}
