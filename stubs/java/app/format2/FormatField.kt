// Stand-in for kotlinx-datetime's internal FieldSpecification (format engine, not public): a field
// of a value, how to read and set it, its default, and its sign if it has one.
package app.format2

import app.format.SignField

abstract class FormatField {
    abstract val accessor: FieldAccessor
    abstract val name: String
    open val fallback: Any? = null
    open val signFormat: SignField? = null
}
