/*
 * While the user drags the page slider, shows a bubble with the chapter title at the dragged
 * position, centred over the thumb. The slider value is turned into a 0 to 1 progression.
 * glossaryService maps that to a locator href and then to a chapter title. The bubble is measured
 * and positioned.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.reader.ReaderUiState
import app.background.ViewUtils
import com.google.android.material.slider.Slider
import reader.epub.BookType

class SliderPreviewListener(
    val reader: ReaderFragment,
    val slider: Slider,
    val previewContainer: FrameLayout,
    val previewLabel: TextView
) : Slider.OnChangeListener {

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        // Changes made in code, such as syncing the slider to the page, never show the preview.
        if (!fromUser) return

        // Example: valueTo 100, value 30 gives progression 0.3, or 0.7 for a right-to-left book.
        val rtl = (reader.viewModel.uiState.value as ReaderUiState).book?.displaySettings?.isRightToLeft == true
        // Right-to-left books run the slider backwards; the slider runs over percent
        // (updatePageSlider), the locators over 0 to 1.
        val progression = (if (rtl) slider.valueTo - value else value) / slider.valueTo

        val glossaryService = reader.glossaryService
        val context = this.slider.context
        val href = glossaryService.locatorForProgression(progression)?.href?.toString()
        val chapterTitle = href?.let { glossaryService.chapterTitleForHref(context, it, null) }

        // No locator, no href or no title hides the bubble.
        if (chapterTitle == null) {
            previewContainer.visibility = View.GONE
            return
        }

        // Only show preview for text and image books
        val showPreview = (reader.getReadingMode() == BookType.TEXT || reader.getReadingMode() == BookType.IMAGE)
        // In other reading modes the bubble stays hidden, although its label and position are
        // still updated.
        ViewUtils.setVisible(previewContainer, showPreview)
        previewLabel.text = chapterTitle

        // Measuring with UNSPECIFIED gives the bubble's natural width before layout, which the
        // centring below needs.
        previewContainer.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val previewWidth = previewContainer.measuredWidth
        val trackWidth = slider.width - slider.paddingLeft - slider.paddingRight
        val fraction = (value - slider.valueFrom) / (slider.valueTo - slider.valueFrom)
        val thumbCenterX = slider.paddingLeft + (fraction * trackWidth)
        // Example: slider x 0, padding 20 each side, width 440, range 0 to 100, value 50: track
        // 400, thumb centre 220, bubble 100 wide, so x is 170. The thumb uses the raw value, not
        // the right-to-left progression.
        val targetX = slider.x + thumbCenterX - (previewWidth / 2)

        previewContainer.x = targetX
    }
}
