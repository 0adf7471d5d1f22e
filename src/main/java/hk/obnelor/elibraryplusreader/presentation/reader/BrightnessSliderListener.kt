/*
 * Applies slider moves made by the user to the activity window's screen brightness, clamped to
 * 0.1–1.0; changes made in code are ignored.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import com.google.android.material.slider.Slider

/**
 * Slider listener for brightness control
 */
class BrightnessSliderListener(
    private val fragment: ReaderSettingsSheet
) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        if (fromUser) {
            // For example, 0.05 becomes 0.1.
            val finalValue = when {
                value > 1.0 -> 1.0f
                value < 0.1 -> 0.1f
                else -> value
            }
            // Reassigning window.attributes is what pushes the new brightness to the window.
            val window = fragment.requireActivity().window; val params = window.attributes
            params.screenBrightness = finalValue; window.attributes = params
        }
    }
}
