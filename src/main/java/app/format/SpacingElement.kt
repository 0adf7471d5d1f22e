/*
 * Applies the same padding-mode mapping as PaddingElement to the ElementDefaults.month field;
 * equality and hash depend only on the mode.
 */
package app.format

import app.format2.NumericElement

public class SpacingElement(padding: PaddingMode) : NumericElement(
    format = ElementDefaults.month,
    minRequiredPadding = if (padding == PaddingMode.ZERO) 2 else 1,
    minZeroPadding = if (padding == PaddingMode.SPACE) 2 else null,
) {
    public val padding: PaddingMode = padding
    override fun equals(other: Any?): Boolean = other is SpacingElement && padding == other.padding
    override fun hashCode(): Int = padding.hashCode()
}
