// Stand-in for kotlinx-datetime's internal FieldSign (format engine, not public): the accessor of
// the flag that says a value is negative.
package app.format

import app.format2.FieldAccessor

class SignField(@JvmField val isNegative: FieldAccessor)
