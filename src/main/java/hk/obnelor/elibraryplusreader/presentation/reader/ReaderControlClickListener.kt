/*
 * Routes clicks on the settings sheet's buttons to view-model jobs, and the constructor used fixes
 * which button family a listener serves. Page-mode clicks map the button to 1 or 2, launch
 * ReviewFetchJob and select the clicked button in the display-mode toggle group. Theme clicks map
 * the button to a ReaderTheme and launch SummaryUpdateJob.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.View
import androidx.lifecycle.viewModelScope
import app.reader.ReviewFetchJob
import app.reader.SummaryUpdateJob
import kotlinx.coroutines.launch
import reader.epub.ReaderTheme
import ui.ReaderSettingsBinding

/**
 * Handles the reader settings buttons; mode 0 is for the page mode buttons, mode 1 for the theme buttons.
 */
class ReaderControlClickListener private constructor(
    private val mode: Int,
    private val host: ReaderSettingsSheet,
    private val binding: ReaderSettingsBinding
) : View.OnClickListener {

    /**
     * Argument order alone picks the mode: (host, binding) builds a theme-button listener, mode 1.
     */
    constructor(host: ReaderSettingsSheet, binding: ReaderSettingsBinding) : this(1, host, binding)

    /**
     * (binding, host) builds a page-mode listener, mode 0.
     */
    constructor(binding: ReaderSettingsBinding, host: ReaderSettingsSheet) : this(0, host, binding)

    override fun onClick(view: View) {
        val vm = host.viewModel
        when (mode) {
            0 -> {
                // Any view other than the double-page button yields 1, so an unexpected view falls
                // back to single page.
                val pageMode = when (view) {
                    binding.singlePageButton -> 1
                    binding.doublePageButton -> 2
                    else -> 1
                }
                // Launched in the view model's scope, so the job is tied to the view model's
                // lifetime rather than to this click.
                vm.viewModelScope.launch { ReviewFetchJob(vm, pageMode).execute() }
                binding.displayModeToggleGroup.select(view)
            }
            else -> {
                // paleThemeButton maps to MATCHA; any unlisted view falls back to LIGHT. The
                // toggle group is not updated on this path.
                val theme = when (view) {
                    binding.lightThemeButton -> ReaderTheme.LIGHT
                    binding.sepiaThemeButton -> ReaderTheme.SEPIA
                    binding.paleThemeButton -> ReaderTheme.MATCHA
                    binding.darkThemeButton -> ReaderTheme.DARK
                    else -> ReaderTheme.LIGHT
                }
                vm.viewModelScope.launch { SummaryUpdateJob(vm, theme).execute() }
            }
        }
    }
}
