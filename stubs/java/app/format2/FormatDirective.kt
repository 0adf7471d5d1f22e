// Stand-in for kotlinx-datetime's internal FieldFormatDirective (format engine, not public): a
// directive that prints and parses one field.
package app.format2

interface FormatDirective {
    fun field(): FormatField
}
