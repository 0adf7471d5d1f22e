package reader.epub

import app.epub.ReaderConstants
import kotlinx.serialization.Serializable

/**
 * Default font ratio depends on the school type: 2.1 for "P" (primary), otherwise 2.0.
 */
@Serializable
data class ReaderSettings(
    var fontSizeRatio: Float = if (ReaderConstants.schoolType == "P") 2.1f else 2.0f,
    var theme: ReaderTheme = ReaderTheme.LIGHT,
    var columnCount: Int = 1
) {
    /** Background and text colour for the current theme. */
    fun getColors(): Pair<String, String> {
        // Exhaustive when, so a new ReaderTheme needs a pair here.
        return when (theme) {
            ReaderTheme.LIGHT -> "#FFFFFF" to "#000000"
            ReaderTheme.DARK -> "#212B35" to "#D4D4D4"
            ReaderTheme.SEPIA -> "#F4ECD8" to "#5C4B37"
            ReaderTheme.MATCHA -> "#FFF9F0" to "#2C3E50"
        }
    }
}
