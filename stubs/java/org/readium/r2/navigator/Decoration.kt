// Stand-in for Readium kotlin-toolkit (not served here): a decoration (highlight, underline) drawn
// over a locator by a DecorableNavigator.
package org.readium.r2.navigator

import android.graphics.PointF
import android.graphics.RectF
import org.readium.r2.shared.publication.Locator

data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
    val extras: Map<String, Any> = emptyMap()
) {
    interface Style {
        /** A style with a colour. */
        interface Tinted {
            val tint: Int
        }

        /** A style that can be shown as active (selected). */
        interface Activable {
            val isActive: Boolean
        }

        data class Highlight(override val tint: Int, override val isActive: Boolean = false) : Style, Tinted, Activable

        data class Underline(override val tint: Int, override val isActive: Boolean = false) : Style, Tinted, Activable
    }
}

/** A navigator that draws decorations and reports taps on them. */
interface DecorableNavigator {
    suspend fun applyDecorations(decorations: List<Decoration>, group: String)

    fun addDecorationListener(group: String, listener: Listener)

    fun removeDecorationListener(listener: Listener)

    interface Listener {
        fun onDecorationActivated(event: OnActivatedEvent): Boolean
    }

    data class OnActivatedEvent(
        val decoration: Decoration,
        val group: String,
        val rect: RectF? = null,
        val point: PointF? = null
    )
}
