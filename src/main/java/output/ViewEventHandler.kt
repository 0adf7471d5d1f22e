package output

/** Hands a view's events on to [listener], when one is set. */
class ViewEventHandler {
    var listener: Any? = null
}
