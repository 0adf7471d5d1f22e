package pooling

/** A listener kept in a view's ListenerHolder, told when the view's pooling container releases it. */
fun interface PoolingContainerListener {
    fun onRelease()
}
