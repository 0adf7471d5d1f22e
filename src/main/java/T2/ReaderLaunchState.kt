package T2

/**
 * Whether the reader is being opened again for the book it showed last (the reader then
 * continues the reading session instead of starting a new one). Read and cleared once per
 * reader start.
 */
object ReaderLaunchState {
    @JvmField
    var isReopening: Boolean = false
}
