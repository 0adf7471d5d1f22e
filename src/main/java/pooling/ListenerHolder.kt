package pooling

/** The pooling-container listeners a view keeps under R.id.pooling_container_listener_holder_tag. */
class ListenerHolder {
    val listeners: ArrayList<Any> = ArrayList()
}
