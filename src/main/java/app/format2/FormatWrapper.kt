package app.format2

/**
 * An optional format part: inner is printed unless its fields all hold their default, and may be
 * left out when parsing.
 */
class FormatWrapper(@JvmField val inner: FormatNode, @JvmField val onZero: String = "") : FormatNode
