package source

import events.PlayerEvent

/** Told of each event of the player it listens to. */
fun interface PlaybackListener {
    fun onEvent(event: PlayerEvent)
}
