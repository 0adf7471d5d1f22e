/*
 * Renders a decoration as an empty div of the given class whose inline style fills its background
 * with the style's tint, or the default, at the given alpha.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.html.toCss

class TintedDecorationTemplate(private val defaultTint: Int, private val alpha: Double, private val className: String) : (Decoration) -> String {
    override fun invoke(decoration: Decoration): String {
        val tinted = decoration.style as? Decoration.Style.Tinted
        val tint = tinted?.tint ?: defaultTint
        val activeStyle = decoration.style as? Decoration.Style.Activable
        // Styles that are not Activable count as active, so only an inactive Activable gets an
        // empty style.
        val isActive = activeStyle?.isActive ?: true
        val styleStr = if (isActive) "background-color: ${tint.toCss(alpha)} !important;" else ""
        return "<div class=\"$className\" style=\"$styleStr\"/>"
    }
}
