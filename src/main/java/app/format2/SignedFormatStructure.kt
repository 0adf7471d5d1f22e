/*
 * Wraps a format node that must contain at least one signed field, and collects those sign fields
 * at construction. Formatting wraps the inner formatter with an AllNegativeCheck over this
 * structure. Parsing runs a sign step before the inner parser, and equality depends only on the
 * wrapped format.
 */
package app.format2

import app.format.SignField
import app.formatter.SignedFormatter
import app.formatter.ValueFormatter
import app.parser.ParserSpec
import app.parser.Parsers
import app.parser.SignOperation
import app.reader.bookmark.BookmarkFunctionHelper
import app.util2.CommonUtils

class SignedFormatStructure(val format: FormatNode) : FormatNode, FormatStructure {
    val signedFields: Set<SignField>

    init {
        val builder = CommonUtils.createBuilder()
        CommonUtils.collectItems(builder, format)
        // Directives are flattened out of the format, and each one's sign field is gathered when
        // present. The set then drops duplicates.
        val iterator = CommonUtils.freeze(builder).listIterator(0)

        val arrayList = ArrayList<SignField>()
        while (true) {
            val itemListIterator = iterator as ListIterator<*>
            if (!itemListIterator.hasNext()) {
                break
            }
            val sign = (itemListIterator.next() as FormatDirective).field().signFormat
            if (sign != null) {
                arrayList.add(sign)
            }
        }
        this.signedFields = arrayList.toSet()
        // A format with no signed field is rejected here, so signedFields is never empty after
        // construction.
        if (this.signedFields.isEmpty()) {
            throw IllegalArgumentException("Signed format must contain at least one field with a sign")
        }
    }

    override fun formatter(): ValueFormatter {
        val baseFormatter = (format as FormatStructure).formatter()
        return SignedFormatter(baseFormatter, AllNegativeCheck(this))
    }

    override fun parser(): ParserSpec {
        return Parsers.concat(CommonUtils.listOfAll(*arrayOf(
            ParserSpec(CommonUtils.singletonList2(SignOperation(BookmarkFunctionHelper(this, 2), "sign for " + this.signedFields)), emptyList()),
            (format as FormatStructure).parser()
        )))
    }

    override fun equals(other: Any?): Boolean {
        return (other is SignedFormatStructure) && this.format == other.format
    }

    override fun hashCode(): Int {
        // true.hashCode() is 1231, so the hash is format.hashCode() * 31 + 1231.
        return (this.format.hashCode() * 31) + true.hashCode()
    }

    override fun toString(): String {
        return "SignedFormatStructure(" + this.format + ')'
    }
}
