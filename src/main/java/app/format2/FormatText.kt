package app.format2

/**
 * A format part that prints one field; value is the directive for that field.
 */
class FormatText(@JvmField val value: Any?) : FormatNode
