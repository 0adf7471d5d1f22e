// Stand-in for kotlinx-datetime's internal NumberSpanParserOperation (R8-minified as ka.h_2 in the
// app's build; not public in the served library): a run of digits split among fixed-length (or,
// for null, open-length) number fields. Only what the app's merged lambda
// (app/reader/bookmark/BookmarkTaskRunner, kind 2) reads: the description used in its error text.
package ka

class NumberSpanParserOperation(@JvmField val consumerLengths: List<Int?>) {

    /** What this operation expects, for the "Only found N digits in a row" message. */
    fun whatThisExpects(): String {
        val lengths = consumerLengths.map { if (it == null) "at least one digit" else "$it digits" }
        val minLength = consumerLengths.sumOf { it ?: 1 }
        return if (consumerLengths.any { it == null }) {
            "a number with at least $minLength digits: $lengths"
        } else {
            "a number with exactly $minLength digits: $lengths"
        }
    }
}
