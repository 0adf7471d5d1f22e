// Stand-in for kotlinx-datetime's internal FormatStructure (the library's format engine is
// internal, so no served release offers it): a format part that can make its formatter and parser.
package app.format2

import app.formatter.ValueFormatter
import app.parser.ParserSpec

interface FormatStructure {
    fun formatter(): ValueFormatter

    fun parser(): ParserSpec
}
