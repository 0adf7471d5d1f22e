// Stand-in for Readium kotlin-toolkit (not served here): how a decoration style turns into HTML
// and CSS inside a resource.
package org.readium.r2.navigator.html

import android.graphics.Color
import kotlin.reflect.KClass
import org.readium.r2.navigator.Decoration

data class HtmlDecorationTemplate(
    val layout: Layout,
    val width: Width = Width.WRAP,
    val element: (Decoration) -> String = { "<div/>" },
    val stylesheet: String? = null
) {
    enum class Layout { BOXES, BOUNDS }

    enum class Width { WRAP, BOUNDS, VIEWPORT, PAGE }
}

/** The templates for each decoration style, as set by the app. */
class HtmlDecorationTemplates private constructor(
    private val styles: MutableMap<KClass<*>, HtmlDecorationTemplate>
) {
    constructor(build: HtmlDecorationTemplates.() -> Unit = {}) : this(mutableMapOf()) {
        build()
    }

    operator fun get(style: KClass<*>): HtmlDecorationTemplate? = styles[style]

    operator fun set(style: KClass<*>, template: HtmlDecorationTemplate) {
        styles[style] = template
    }

    /** The template for the style of [decoration], if any. */
    fun forDecoration(decoration: Decoration): HtmlDecorationTemplate? = styles[decoration.style::class]

    fun copy(): HtmlDecorationTemplates = HtmlDecorationTemplates(styles.toMutableMap())
}

/** CSS rgba() of a colour int; [alpha] replaces the colour's own alpha when given. */
fun Int.toCss(alpha: Double? = null): String {
    val a = alpha ?: (Color.alpha(this) / 255.0)
    return "rgba(${Color.red(this)}, ${Color.green(this)}, ${Color.blue(this)}, $a)"
}
