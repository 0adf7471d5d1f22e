/*
 * Text element that matches the month names in MonthNames for the ElementDefaults.month field;
 * equality and hash depend only on the list of names.
 */
package app.format

import app.format2.TextElement

public class MonthNameElement(names: MonthNames) : TextElement(
    ElementDefaults.month,
    names.values,
    "monthName",
) {
    public val names: MonthNames = names
    override fun equals(other: Any?): Boolean = other is MonthNameElement && names.values == other.names.values
    override fun hashCode(): Int = names.values.hashCode()
}
