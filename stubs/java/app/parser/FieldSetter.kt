// Stand-in for kotlinx-datetime's internal AssignableField (format engine, not public): sets a
// field of a value being parsed.
package app.parser

interface FieldSetter {
    /** Sets value unless another is already there; returns that conflicting value, else null. */
    fun trySet(target: Any?, value: Any?): Any?
}
