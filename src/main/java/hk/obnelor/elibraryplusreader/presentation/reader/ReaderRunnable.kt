/*
 * Runs one reader UI step chosen by kind. Kind 0 schedules kind 3, which turns on pagination and
 * refreshes the page. Kind 1 fades the web view and controls in, and kind 2 starts the init
 * coroutine. Kind 4 closes popups and highlights, and kind 5 matches the page controls to the
 * loading state. Any other kind handles a loading timeout. The binding must be non-null for kinds
 * 0, 1 and 5.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import utils.setEnabledState

class ReaderRunnable(private val fragment: ReaderFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {

                // Kind 3 runs 500 ms later from the web container's message queue.
                fragment.binding!!.webContainer.postDelayed(ReaderRunnable(fragment, 3), 500)

            }

            // Fades run only when the web view is not already opaque, so repeated calls do not
            // restart them. Each view reaches alpha 1 over 100 ms.
            1 -> if (fragment.binding!!.webView.alpha != 1f) {
                fragment.binding!!.webView.animate().setDuration(100).alpha(1f)
                    .start()
                fragment.binding!!.menuButtonsLayout.animate().setDuration(100).alpha(1f)
                    .start()
                fragment.binding!!.bottomBar.animate().setDuration(100).alpha(1f)
                    .start()
            }

            2 -> {
                // The coroutine is tied to the view's lifecycle and is cancelled when the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch { ReaderInitCoroutine2(fragment).execute() }
            }

            3 -> {
                fragment.isPaginated = true
                fragment.refreshPage()
            }

            4 -> {
                fragment.hideBookmarkPalette()
                fragment.dismissToolbarPopup()
                fragment.clearHighlights()
                fragment.toggleControlsVisibility(null)
                fragment.dismissHighlightPopup()
            }

            5 -> {
                val isLoading = fragment.viewModel.isLoading.value

                // The 0.3 value is always overridden by the 0 below while loading, so the controls
                // show alpha 1 when idle and 0 when loading.
                val alpha = if (!isLoading) 1f else 0.3f
                // Page controls are hidden and disabled while loading
                fragment.binding!!.pageSlider.alpha = if (isLoading) 0f else alpha
                fragment.binding!!.pageSlider.isEnabled = !isLoading
                fragment.binding!!.pageInfoText.alpha = if (isLoading) 0f else alpha
                fragment.binding!!.pageSlider.setEnabledState(!isLoading)
                fragment.binding!!.pageInfoText.setEnabledState(!isLoading)
            }

            else -> {
                // After a timeout, a pending note-context target opens its detail screen once and
                // is then cleared so it cannot reopen.
                fragment.setLoadingStatus("Loading timeout occurred", false)
                fragment.autoHideTimer = null
                fragment.bookSettings?.let { config ->
                    fragment.openDetailFragment(config.initialTabIndex, config.chapterId)
                    fragment.bookSettings = null
                }
            }
        }
    }
}
