package app.epub

import com.ralravik.eclass.R

/**
 * Attributes of hk.obnelor.elibraryplusreader.utils.ToggleButton: index 0 toggleChecked, 1
 * toggleImage, 2 toggleText, 3 toggleTextColor, 4 toggleTextSize (R.styleable.ElprToggleButton).
 */
object ToggleStyleable {
    @JvmField
    val attributes: IntArray = R.styleable.ElprToggleButton
}
