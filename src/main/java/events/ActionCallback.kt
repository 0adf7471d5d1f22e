package events

/** Told when an action happened. */
interface ActionCallback {
    fun onAction()
}
