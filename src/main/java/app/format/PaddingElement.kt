/*
 * Numeric element on PaddingDefaults.numberField whose padding mode sets the bounds: ZERO gives
 * minRequiredPadding 2 and other modes give 1; SPACE gives minZeroPadding 2 and other modes give
 * null. Equality depends on the mode alone.
 */
package app.format

import app.format2.NumericElement

public class PaddingElement(padding: PaddingMode) : NumericElement(
    format = PaddingDefaults.numberField,
    minRequiredPadding = if (padding == PaddingMode.ZERO) 2 else 1,
    minZeroPadding = if (padding == PaddingMode.SPACE) 2 else null,
) {
    public val padding: PaddingMode = padding
    override fun equals(other: Any?): Boolean = other is PaddingElement && padding == other.padding
    override fun hashCode(): Int = padding.hashCode()
}
