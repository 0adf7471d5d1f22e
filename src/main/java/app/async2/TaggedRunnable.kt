/*
 * Runs one deferred action chosen by kind, with argument as the integer payload and target cast to
 * the receiver type that kind expects. Kind 0 hands the integer to an IntReceiver, kind 1 looks up
 * a view on a SideSheetBehavior and passes it on with the argument, and kind 2 sends event 1033
 * through the receiver's dispatcher. Kind 3 moves the reader's page slider and percent label, and
 * every other kind forwards the argument to an audio focus listener. A target that does not match
 * its kind makes run throw ClassCastException.
 */
package app.async2

import android.view.View
import androidx.media3.exoplayer.C_2
import androidx.media3.exoplayer.e_2
import app.reader.ReaderUiState
import audio.AudioFocusHolder
import callbacks.EventAction
import com.facebook.imagepipeline.nativecode.b_2
import com.google.android.material.sidesheet.SideSheetBehavior
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import ui.ReaderBinding
import viewutil.ViewUtils

class TaggedRunnable(
    val argument: Int,
    val kind: Int,
    val target: Any?,
) : Runnable {
    /**
     * The flag is ignored and kind is fixed at 2, so the target always goes to the kind 2 branch.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(target: C_2, argument: Int, flag: Boolean) : this(argument, 2, target)

    override fun run() {
        when (kind) {
            0 -> {
                val receiver = target as IntReceiver
                receiver.receive(argument)
            }

            1 -> {
                val receiver = target as SideSheetBehavior<*>
                // The call below only runs when the lookup gives a non-null view; otherwise
                // nothing happens.
                val view = receiver.p.get() as View?
                if (view != null) receiver.z(view, argument, false)
            }

            2 -> {
                val receiver = target as C_2
                // The renderer's type is read here but not passed on.
                @Suppress("UNUSED_VARIABLE")
                val rendererType = (receiver.a[argument].e as e_2).b
                val dispatcher = receiver.w
                dispatcher.send(
                    dispatcher.currentContext(),
                    1033,
                    EventAction(15),
                )
            }

            3 -> {
                val receiver = target as ReaderFragment
                // A null book is treated like a left-to-right one, so no mirroring is applied.
                val book = (receiver.viewModel.uiState.value as ReaderUiState).book
                val pct = argument
                // Right-to-left books mirror the slider position: argument 30 gives 0.7 instead of
                // 0.3.
                val progress = if (book != null && book.displaySettings?.isRightToLeft == true) {
                    (pct.toFloat() / 100.0f).let { 1.0f - it }
                } else {
                    pct.toFloat() / 100.0f
                }
                val binding = receiver.binding as ReaderBinding
                binding.pageSlider.value = b_2.h(progress, 0.0f, 1.0f)
                // The label always shows the unmirrored value, so a right-to-left book shows "30%"
                // with the slider at 0.7.
                binding.pageInfoText.text = "$pct%"
                val loadingChapter = receiver.isLoadingChapter
                val sliderHidden = receiver.viewModel.pageSliderHidden.value as Boolean
                // A hidden slider is only dimmed to 0.3 alpha, not removed.
                val shownAlpha = if (sliderHidden) 0.3f else 1.0f
                // While a chapter is loading, both views are fully
                // transparent.
                val quietMode = loadingChapter
                val slider = binding.pageSlider
                val info = binding.pageInfoText
                slider.alpha = if (quietMode) 0.0f else shownAlpha
                info.alpha = if (quietMode) 0.0f else shownAlpha
                // Both views are always marked shown; only the alpha values above change how
                // visible they are.
                ViewUtils.setShown(slider, true)
                ViewUtils.setShown(info, true)
            }

            else -> {
                // This branch takes kind 4 and any value outside 0 to 3.
                val receiver = target as AudioFocusHolder
                receiver.focusListener.onAudioFocusChange(argument)
            }
        }
    }
}
