package app.scroll

/**
 * A scrolling view that can be flung and stopped, with the factor that turns motion into pixels.
 */
interface Scroller {
    fun stopFling()

    fun getScrollFactor(): Float

    fun fling(velocityY: Float): Boolean
}
