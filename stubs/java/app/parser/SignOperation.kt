// Stand-in for kotlinx-datetime's internal SignParser (format engine, not public): reads an
// optional '-' or '+' and passes whether the value is negative to the setter.
package app.parser

class SignOperation(@JvmField val isNegativeSetter: Function2<Any?, Any?, Any?>, @JvmField val whatThisExpects: String) {
    /** Reads the sign at index of input into target; returns the index after it. */
    fun consume(target: Any?, input: CharSequence, index: Int): Int {
        if (index < input.length && (input[index] == '-' || input[index] == '+')) {
            isNegativeSetter.invoke(target, input[index] == '-')
            return index + 1
        }
        isNegativeSetter.invoke(target, false)
        return index
    }
}
