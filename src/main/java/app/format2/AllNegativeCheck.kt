/*
 * Implements a one-argument function over a SignedFormatStructure's sign fields that reports
 * whether a value counts as all-negative.
 */
package app.format2

import app.format.SignedComponents
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

class AllNegativeCheck(
    val structure: SignedFormatStructure
) : FunctionReferenceImpl(1, Intrinsics.Kotlin::class.java, "checkIfAllNegative", "formatter\$checkIfAllNegative(Lkotlinx/datetime/internal/format/SignedFormatStructure;Ljava/lang/Object;)Z", 0), Function1<Any?, Any?> {
    // True when at least one sign field is negative and every other field is negative or the value is zero.
    override fun invoke(obj: Any?): Any {
        var hasNegative = false
        for (field in this.structure.signedFields) {
            if (field.isNegative.property.get(obj) == true) {
                hasNegative = true
                continue
            }
            // The zero test checks the whole value's three parts, with null counting as 0, rather
            // than the current field. So one negative field plus parts 0, 0 and null returns true,
            // while any nonzero part returns false at once.
            val components = obj as SignedComponents
            val isZero = (components.firstPart() ?: 0) == 0 &&
                (components.secondPart() ?: 0) == 0 &&
                (components.thirdPart() ?: 0) == 0
            if (!isZero) {
                return false
            }
        }
        return hasNegative
    }
}
