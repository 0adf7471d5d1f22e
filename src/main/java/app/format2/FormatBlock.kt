package app.format2

/**
 * A format part with alternatives: head is used for output, and any of head and children is
 * accepted when parsing.
 */
class FormatBlock(@JvmField val head: FormatNode, @JvmField val children: List<FormatNode>) : FormatNode
