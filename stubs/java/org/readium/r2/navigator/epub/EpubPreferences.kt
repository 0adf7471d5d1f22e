// Stand-in for Readium kotlin-toolkit (not served here): the EPUB navigator's user preferences.
package org.readium.r2.navigator.epub

import org.readium.r2.navigator.preferences.Color
import org.readium.r2.navigator.preferences.ColumnCount
import org.readium.r2.navigator.preferences.ReadingProgression
import org.readium.r2.navigator.preferences.Spread

/**
 * Readium's class also has theme, fontFamily and more; this stub lacks them.
 */
data class EpubPreferences(
    val backgroundColor: Color? = null,
    val columnCount: ColumnCount? = null,
    val fontSize: Double? = null,
    val lineHeight: Double? = null,
    val paragraphSpacing: Double? = null,
    val pageMargins: Double? = null,
    val textColor: Color? = null,
    val readingProgression: ReadingProgression? = null,
    val scroll: Boolean? = null,
    val spread: Spread? = null
)
