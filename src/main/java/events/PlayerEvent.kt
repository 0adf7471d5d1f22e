package events

/** An event of the player: its kind and what it carries. */
class PlayerEvent(val type: Int, val payload: Any?)
