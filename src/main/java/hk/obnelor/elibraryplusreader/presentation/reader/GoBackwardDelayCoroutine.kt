/*
 * Steps back one page without animation, if a navigator exists, then waits 300 ms.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import kotlinx.coroutines.delay

class GoBackwardDelayCoroutine(private val fragment: ReaderFragment) {

  suspend fun run() {
    fragment.navigatorFragment?.goBackward(animated = false)
    delay(300L)
  }

}
