/*
 * Draws a coloured line under each line of spanned text as a line background. It temporarily
 * switches the shared paint to a stroke in this colour and width, then restores the paint's
 * original state.
 */
package app.notes.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

class UnderlineSpan(
    val color: Int
) : LineBackgroundSpan {
    /**
     * Used both as the line thickness and as the offset below the baseline.
     */
    val strokeWidth = 3f

    override fun drawBackground(
        c: Canvas,
        p: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int
    ) {
        // The paint is shared with text drawing, so its colour, style and width are saved here and
        // restored at the end.
        val oldColor = p.color
        val oldStyle = p.style
        val oldWidth = p.strokeWidth

        p.color = color
        p.style = Paint.Style.STROKE
        p.strokeWidth = strokeWidth

        // The text is measured from start to end, so the line spans only this line's text,
        // starting at left.
        val textWidth = p.measureText(text, start, end)

        // Draw line slightly below baseline
        val underlineY = baseline + strokeWidth
        c.drawLine(left.toFloat(), underlineY, left + textWidth, underlineY, p)

        p.color = oldColor
        p.style = oldStyle
        p.strokeWidth = oldWidth
    }
}
