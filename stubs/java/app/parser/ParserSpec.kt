// Stand-in for kotlinx-datetime's internal ParserStructure (format engine, not public): the
// operations to run in order, then the alternatives that may follow.
package app.parser

class ParserSpec(@JvmField val operations: List<Any?>, @JvmField val followedBy: List<ParserSpec>)
