package view

/** Told of a list's update ranges and a view's new bounds, and asked to reset its state. */
interface LayoutCallback {
    fun onUpdate(start: Int, end: Int, count: Int, flag: Boolean)

    fun onBoundsChanged(left: Int, top: Int, right: Int, bottom: Int)

    fun reset()
}
