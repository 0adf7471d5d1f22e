package app.format2

/**
 * Format parts that follow one another.
 */
class FormatList(@JvmField val items: List<FormatNode>) : FormatNode
