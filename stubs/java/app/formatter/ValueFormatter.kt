// Stand-in for kotlinx-datetime's internal FormatterStructure (format engine, not public): writes
// a value's text.
package app.formatter

interface ValueFormatter {
    fun format(obj: Any?, builder: Appendable, minusNotRequired: Boolean)
}
