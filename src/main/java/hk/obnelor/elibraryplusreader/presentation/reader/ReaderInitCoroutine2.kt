/*
 * Suspending wrapper that calls the reader's scrollToDeviceContainer.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

class ReaderInitCoroutine2(private val reader: ReaderFragment) {
    suspend fun execute() { reader.scrollToDeviceContainer() }
}
