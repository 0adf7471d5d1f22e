package app.format

import android.graphics.Color
import android.graphics.RectF
import android.webkit.WebView
import app.datetime.serializers.OptionSerializer
import app.parsing.PositionLabel
import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderState
import hk.obnelor.elibraryplusreader.presentation.reader.TintedDecorationTemplate
import hk.obnelor.elibraryplusreader.presentation.reader.UnderlineDecorationTemplate
import java.util.zip.ZipEntry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.datetime.format.DateTimeFormatBuilder
import kotlinx.datetime.format.alternativeParsing
import kotlinx.datetime.format.char
import kotlinx.datetime.format.optional
import option.Option
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.html.HtmlDecorationTemplate
import org.readium.r2.navigator.html.HtmlDecorationTemplates
import kotlin.Unit as Done

/**
 * The kind is fixed at construction; builder and side-effect kinds return Done (Unit), while the
 * others return a computed value.
 */
public class DispatchFunction(
    public val kind: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    public override fun invoke(it: Any?): Any? = when (kind) {
        // Kind 0 gives HH:mm followed by the required seconds from kind 2, since
        // alternativeParsing has no alternatives; 12:30:05 formats as "12:30:05", and with 250 ms
        // it formats as "12:30:05.25".
        0 -> {
            val builder = it as DateTimeFormatBuilder.WithTime
            builder.hour()
            builder.char(':')
            builder.minute()
            builder.alternativeParsing(
                *emptyArray(),
                primaryFormat = { DispatchFunction(kind = 2)(this) },
            )
            Done
        }
        // Kind 1 only checks that the argument is a WithTime builder and adds no fields.
        1 -> {
            it as DateTimeFormatBuilder.WithTime
            Done
        }
        2 -> {
            val builder = it as DateTimeFormatBuilder.WithTime
            builder.char(':')
            builder.second()
            // With ifZero "", the fraction is left out when it is zero and can also be omitted
            // when parsing.
            builder.optional(
                "",
                { DispatchFunction(kind = 3)(this) },
            )
            Done
        }
        // Kind 3 is the fraction section used by kind 2: a dot, then 1 to 9 fraction digits.
        3 -> {
            val builder = it as DateTimeFormatBuilder.WithTime
            builder.char('.')
            builder.secondFraction(1, 9)
            Done
        }
        // Kind 4 gives +HH:MM, and the ":SS" part from kind 7 appears only when the offset seconds
        // are non-zero, so +05:30 formats as "+05:30" and +05:30:15 as "+05:30:15".
        4 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.offsetHours()
            builder.char(':')
            builder.offsetMinutesOfHour()
            builder.optional(
                "",
                { DispatchFunction(kind = 7)(this) },
            )
            Done
        }
        // Kind 5 is the compact offset: hours, then optional minutes (kind 6) that hold optional
        // seconds (kind 8); +05:00 gives "+05", +05:30 gives "+0530", and +05:00:15 gives
        // "+050015" because the minutes section is not all zero.
        5 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.offsetHours()
            builder.optional(
                format = { DispatchFunction(kind = 6)(this) },
            )
            Done
        }
        6 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.offsetMinutesOfHour()
            builder.optional(
                format = { DispatchFunction(kind = 8)(this) },
            )
            Done
        }
        7 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.char(':')
            builder.offsetSecondsOfMinute()
            Done
        }
        8 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.offsetSecondsOfMinute()
            Done
        }
        // Kind 9 wraps kind 4 in an optional section, so a zero offset prints nothing and +05:30
        // prints "+05:30".
        9 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.alternativeParsing(
                *emptyArray(),
                primaryFormat = { DispatchFunction(kind = 13)(this) },
            )
            Done
        }
        // Both fields are required with no separator, so UTC formats as "+0000".
        10 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.offsetHours()
            builder.offsetMinutesOfHour()
            Done
        }
        // Kind 11 is the compact form of kind 9: a zero offset prints nothing, and other offsets
        // go through kind 5.
        11 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.alternativeParsing(
                *emptyArray(),
                primaryFormat = { DispatchFunction(kind = 15)(this) },
            )
            Done
        }
        12 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.chars("")
            Done
        }
        13 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.optional(
                "",
                { DispatchFunction(kind = 4)(this) },
            )
            Done
        }
        14 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.chars("")
            Done
        }
        15 -> {
            val builder = it as DateTimeFormatBuilder.WithUtcOffset
            builder.optional(
                "",
                { DispatchFunction(kind = 5)(this) },
            )
            Done
        }
        // Kind 16 gives the year, a dash and the month number.
        16 -> {
            val builder = it as DateTimeFormatBuilder.WithYearMonth
            builder.year()
            builder.char('-')
            builder.monthNumber()
            Done
        }
        // Kind 17 fills the given template set with a highlight style and an underline style, each
        // with its own stylesheet scoped to one CSS class.
        17 -> {
            val templates = it as HtmlDecorationTemplates
            // The shared ReaderState.count is pre-incremented once per class, so one call raises
            // it by 2; from 4 the classes are epubkit-highlight-5 and epubkit-underline-6, which
            // keeps them distinct from the classes of earlier calls.
            val highlightClass = "epubkit-highlight-${++ReaderState.count}"
            val layout = HtmlDecorationTemplate.Layout.BOXES
            templates.set(
                Decoration.Style.Highlight::class,
                HtmlDecorationTemplate(
                    layout = layout,
                    element = TintedDecorationTemplate(Color.YELLOW, 0.5, highlightClass),
                    stylesheet = """.$highlightClass {
                margin-left: -1px;
                padding-right: 2px;
                margin-top: -0px;
                padding-bottom: 0px;
                border-radius: 3px;
                box-sizing: border-box;
                /* Ensure text color is preserved */
                color: inherit !important;
                /* Use mix-blend-mode to better blend with text */
                mix-blend-mode: multiply;
            }
            .$highlightClass.glossary {
                color: inherit !important;
            }
            """.trimIndent(),
                ),
            )
            val underlineClass = "epubkit-underline-${++ReaderState.count}"
            templates.set(
                Decoration.Style.Underline::class,
                HtmlDecorationTemplate(
                    layout = layout,
                    element = UnderlineDecorationTemplate(Color.BLUE, 2, underlineClass),
                    stylesheet = """.$underlineClass {
                margin-left: -1px;
                padding-right: 2px;
                margin-top: -0px;
                padding-bottom: 0px;
                border-radius: 3px;
                box-sizing: border-box;
                /* Ensure text color is preserved */
                color: inherit !important;
            }
            .$underlineClass.preserve-color {
                color: inherit !important;
            }
            """.trimIndent(),
                ),
            )
            Done
        }
        // Kind 18: the page's full outerHTML arrives asynchronously in DoubleTapHtmlCallback, not
        // as the result; Android requires evaluateJavascript to be called on the UI thread.
        18 -> {
            val view = it as WebView
            view.evaluateJavascript("document.documentElement.outerHTML", DoubleTapHtmlCallback(3))
            Done
        }
        19 -> {
            val str = it as String
            str
                .replace(Regex("""file://"""), "localfile://")
                .replace(Regex("""\.\./"""), "localfile://OEBPS/")
                .replace(
                    Regex("""src="(Images/[^"]+)""""),
                    "src=\"localfile://OEBPS/$1\""
                )
                .replace(
                    Regex("""src="(Audio/[^"]+)""""),
                    "src=\"localfile://OEBPS/$1\""
                )
                .replace(
                    Regex("""src="(External/[^"]+)""""),
                    "src=\"localfile://OEBPS/$1\""
                )
                .replace(
                    Regex("""url\((Images/[^)]+)\)"""),
                    "url(localfile://OEBPS/$1)"
                )
                .replace(
                    Regex("""url\((Audio/[^)]+)\)"""),
                    "url(localfile://OEBPS/$1)"
                )
                .replace(
                    Regex("""url\((External/[^)]+)\)"""),
                    "url(localfile://OEBPS/$1)"
                )
        }
        // Kind 20 applies exactly the same rewrites as kind 19.
        20 -> {
            val str = it as String
            str
                .replace(Regex("""file://"""), "localfile://")
                .replace(Regex("""\.\./"""), "localfile://OEBPS/")
                .replace(
                    Regex("""src="(Images/[^"]+)""""),
                    "src=\"localfile://OEBPS/$1\""
                )
                .replace(
                    Regex("""src="(Audio/[^"]+)""""),
                    "src=\"localfile://OEBPS/$1\""
                )
                .replace(
                    Regex("""src="(External/[^"]+)""""),
                    "src=\"localfile://OEBPS/$1\""
                )
                .replace(
                    Regex("""url\((Images/[^)]+)\)"""),
                    "url(localfile://OEBPS/$1)"
                )
                .replace(
                    Regex("""url\((Audio/[^)]+)\)"""),
                    "url(localfile://OEBPS/$1)"
                )
                .replace(
                    Regex("""url\((External/[^)]+)\)"""),
                    "url(localfile://OEBPS/$1)"
                )
        }
        // Kind 21: only the extension check ignores case, so "External/Doc.PDF" matches but
        // "external/doc.pdf" and "OEBPS/External/a.pdf" do not; directories never match.
        21 -> {
            val zipEntry = it as ZipEntry
            zipEntry.name.startsWith("External/") && zipEntry.name.lowercase().endsWith(".pdf") && !zipEntry.isDirectory
        }
        // Kind 22 only checks that the argument is a Boolean.
        22 -> {
            it as Boolean
            Done
        }
        // Kinds 23 and 24 return the rectangle's top and left edges as Float.
        23 -> {
            val css = it as RectF
            css.top
        }
        24 -> {
            val css = it as RectF
            css.left
        }
        // Kind 25 returns text such as position 3: 'abc'.
        25 -> {
            val loc = it as PositionLabel
            """position ${loc.index}: '${loc.label()}'"""
        }
        // The safe casts of the CoroutineDispatcher and ExecutorCoroutineDispatcher context keys.
        26 -> it as? CoroutineDispatcher
        27 -> it as? ExecutorCoroutineDispatcher
        // Whether the coroutine of a debug-probe owner has finished (its Job completed).
        28 -> (it as kotlin.coroutines.Continuation<*>).context[Job]?.isCompleted == true

        else -> OptionSerializer.serialize(it as Option<*>)
    }
}
