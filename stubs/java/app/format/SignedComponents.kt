// Stand-in for kotlinx-datetime's internal UtcOffsetFieldContainer (format engine, not public):
// the three parts of a signed value (hours, minutes, seconds of an offset), null when unset.
package app.format

interface SignedComponents {
    fun firstPart(): Int?

    fun secondPart(): Int?

    fun thirdPart(): Int?
}
