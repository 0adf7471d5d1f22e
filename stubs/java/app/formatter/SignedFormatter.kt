// Stand-in for kotlinx-datetime's internal SignedFormatter (format engine, not public): writes one
// '-' in front of the inner text when the whole value is negative, so the inner parts print
// without their own minus.
package app.formatter

class SignedFormatter(
    @JvmField val formatter: ValueFormatter,
    @JvmField val allSubFormatsNegative: Function1<Any?, Any?>
) : ValueFormatter {
    override fun format(obj: Any?, builder: Appendable, minusNotRequired: Boolean) {
        val negative = !minusNotRequired && allSubFormatsNegative.invoke(obj) == true
        if (negative) {
            builder.append('-')
        }
        formatter.format(obj, builder, minusNotRequired || negative)
    }
}
