/*
 * Shows reader display settings in a bottom sheet: display mode, theme, font size and brightness.
 * The book's displaySettings in viewModel decide which sections show. The toggle groups and the
 * brightness slider hand their events to separate listener objects, and ViewLifecycleCollector
 * runs for the view's lifetime. viewModel must be set before the view is created.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.ralravik.eclass.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import app.reader.ui.ClickDispatcher
import app.reader.ReaderViewModel
import ui.ReaderSettingsBinding
import extensions.setVisible

class ReaderSettingsSheet : BottomSheetDialogFragment() {
    private var _binding: ReaderSettingsBinding? = null
    // This property is only valid between onCreateView and onDestroyView.
    val binding get() = _binding!!
    /**
     * Must be assigned by whoever creates the sheet before onViewCreated runs; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ReaderViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReaderSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws, so nothing may touch it once the view is gone.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // This forces the BottomSheet to expand fully when opened
        val bottomSheet =
            dialog?.findViewById<View>(R.id.design_bottom_sheet)

        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = it.height
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val smallestWidthDp = requireContext().resources.configuration.smallestScreenWidthDp
        val isTablet = smallestWidthDp >= 600

        // A null book or displaySettings fails the == true check, so the section stays hidden.
        binding.displayModeSettingsLayout.setVisible(
            isTablet && resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && viewModel.uiState.value.book?.displaySettings?.enableDisplayMode == true
        )
        binding.themeSettingsLayout.setVisible(
            viewModel.uiState.value.book?.displaySettings?.enableThemeSetting == true
        )
        binding.fontSizeSettingsLayout.setVisible(
            viewModel.uiState.value.book?.displaySettings?.enableFontSize == true
        )

        binding.displayModeToggleGroup.setOnChildrenClickListener(ReaderControlClickListener(binding,this@ReaderSettingsSheet))
        binding.themeToggleGroup.setOnChildrenClickListener(ReaderControlClickListener(this@ReaderSettingsSheet,binding))
        binding.fontSizeToggleGroup.setOnChildrenClickListener(ClickDispatcher(this@ReaderSettingsSheet, 18))

        // A negative window brightness means "follow the system", so fall back to the system setting
        val brightnessInitialValue =  requireActivity().window.attributes.screenBrightness.let { brightness ->
            if (brightness < 0f) {
                // System brightness runs from 0 to 255, with 255 as the fallback if unset, so
                // dividing by 255f gives 0 to 1; for example, 128 becomes about 0.502.
                requireContext().run {
                    Settings.System.getInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        255
                    ) / 255f
                }
            } else {
                brightness
            }
        }.takeIf { it.isFinite() && it >= 0f }
        val brightnessSlider = binding.brightnessSlider
        // takeIf turned NaN, infinite or negative values into null, which starts the slider at
        // valueFrom; other values are clamped into the slider's range.
        val sliderValue = brightnessInitialValue?.coerceIn(
            brightnessSlider.valueFrom,
            brightnessSlider.valueTo
        ) ?: brightnessSlider.valueFrom
        // Snap the value to the slider's step grid
        val valueFrom = brightnessSlider.valueFrom
        val stepSize = brightnessSlider.stepSize
        // The Material Slider rejects values off its step grid. With valueFrom 0.1 and stepSize
        // 0.05, a value of 0.502 gives 8.04 steps, which rounds to 8, so the slider is set to 0.5.
        brightnessSlider.value =
            ((sliderValue - valueFrom) / stepSize).roundToInt() * stepSize + valueFrom
        // Added after the initial value is set, so that assignment does not reach the listener.
        brightnessSlider.addOnChangeListener( BrightnessSliderListener(this@ReaderSettingsSheet))

        // Cancelled when the view is destroyed, before onDestroyView clears the binding.
        viewLifecycleOwner.lifecycleScope.launch {
            ViewLifecycleCollector(this@ReaderSettingsSheet).execute()
        }
    }
}
