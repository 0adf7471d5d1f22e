// Stand-in for Readium kotlin-toolkit (not served here): the preference values of the navigator.
package org.readium.r2.navigator.preferences

@JvmInline
value class Color(val int: Int)

enum class ColumnCount(val value: String) { AUTO("auto"), ONE("1"), TWO("2") }

enum class ReadingProgression(val value: String) { LTR("ltr"), RTL("rtl") }

enum class Spread(val value: String) { AUTO("auto"), NEVER("never"), ALWAYS("always") }
