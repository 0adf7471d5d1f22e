/*
 * Describes a numeric format field whose digit count follows from its largest allowed value.
 */
package app.format2

import app.format.SignField
import com.google.android.gms.internal.measurement.OutlinedHelpers

class BoundedNumberField(
    override val accessor: FieldAccessor,
    val minWidth: Int,
    val maxValue: Int,
    override val fallback: Int? = null,
    override val signFormat: SignField? = null
) : FormatField() {
    val digits: Int
    override val name: String = accessor.fieldName

    init {
        // A maxValue of 59 gives 2 digits and 999 gives 3, while 1000 or more throws. Negative
        // values count as 1 digit.
        this.digits = when {
            maxValue < 10 -> 1
            maxValue < 100 -> 2
            maxValue < 1000 -> 3
            else -> throw IllegalArgumentException(OutlinedHelpers.surrounded(maxValue, "Max value ", " is too large"))
        }
    }
}
