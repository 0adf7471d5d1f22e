package app.format

/**
 * One step of a text parser: its operations (Literal, Wrapped) run in order, then parsing goes on
 * with one of the followedBy nodes (none: the parse ends here).
 */
class PatternNode(val operations: List<Any>, val followedBy: List<PatternNode>)

/** Matches the text exactly. */
class Literal(val text: String)

/** Reads a run of digits split among the consumers, each taking its own count of digits. */
class Wrapped(val consumers: List<CountRange>)

/** Takes minDigits..maxDigits digits (after a "-" when withMinus) and hands the value to setter. */
class CountRange(val minDigits: Int, val maxDigits: Int, val setter: ValueSetter, val name: String, val withMinus: Boolean)

/** Stores a parsed number into the object being built. */
fun interface ValueSetter {
    fun setValue(target: Any?, value: Int)
}

object SequenceBuilder {
    /** Chains the nodes: each one, at every end of it, goes on with the next. */
    @JvmStatic
    fun of(nodes: List<PatternNode>): PatternNode =
        nodes.foldRight(PatternNode(emptyList(), emptyList())) { node, rest -> append(node, rest) }

    private fun append(node: PatternNode, rest: PatternNode): PatternNode =
        if (node.followedBy.isEmpty()) PatternNode(node.operations, listOf(rest))
        else PatternNode(node.operations, node.followedBy.map { append(it, rest) })
}
