/*
 * Renders a decoration as an empty div of the given class with a bottom border in the style's
 * tint, or the default colour.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.html.toCss

class UnderlineDecorationTemplate(
        private val defaultColor: Int,
        private val thickness: Int,
        private val className: String
) : (Decoration) -> String {

    override fun invoke(decoration: Decoration): String {
        val tinted = decoration.style as? Decoration.Style.Tinted
        val color = tinted?.tint ?: defaultColor
        // For example, thickness 2 gives "border-bottom: 2px solid <css colour>;". An Activable
        // with isActive false, and only that, gets an empty style.
        val styleStr = if ((decoration.style as? Decoration.Style.Activable)?.isActive ?: true) {
            val cssColor = color.toCss()
            "border-bottom: ${thickness}px solid $cssColor;"
        } else {
            ""
        }
        return """<div class="$className" style="$styleStr"/>"""
    }
}
