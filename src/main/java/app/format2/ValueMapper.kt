package app.format2

/**
 * Maps a text the user gives onto a numeric field by the text's place in a fixed list of names
 * (month or weekday names, for example), the field's values starting at its minWidth.
 */
class ValueMapper(@JvmField val field: BoundedNumberField, @JvmField val values: List<String>)
