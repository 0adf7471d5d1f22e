// Stand-in for kotlinx-datetime's internal ParserStructure concatenation (format engine, not
// public): joins parsers so that each runs after the one before it.
package app.parser

object Parsers {
    fun concat(parsers: List<Any?>): ParserSpec {
        var result = ParserSpec(emptyList(), emptyList())
        for (next in parsers.asReversed()) {
            result = append(next as ParserSpec, result)
        }
        return result
    }

    private fun append(first: ParserSpec, then: ParserSpec): ParserSpec {
        if (first.followedBy.isEmpty()) {
            return if (then.operations.isEmpty() && then.followedBy.isEmpty()) first
            else ParserSpec(first.operations + then.operations, then.followedBy)
        }
        return ParserSpec(first.operations, first.followedBy.map { append(it, then) })
    }
}
