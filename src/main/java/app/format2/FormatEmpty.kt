package app.format2

/**
 * A fixed piece of text in a format; it holds no field.
 */
class FormatEmpty(@JvmField val text: String) : FormatNode
