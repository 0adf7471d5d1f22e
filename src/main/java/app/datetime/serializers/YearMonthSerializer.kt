/*
 * Serializes kotlinx.datetime YearMonth as a single string. serialize writes value.toString(), and
 * deserialize parses it back. Input in the default ISO format goes through
 * java.time.YearMonth.parse and is then converted back to the kotlinx type.
 */
package app.datetime.serializers

import kotlinx.datetime.YearMonth
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.toKotlinYearMonth

import java.time.format.DateTimeParseException

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object YearMonthSerializer : KSerializer<YearMonth> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlinx.datetime.YearMonth", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: YearMonth) {
        // toString gives the ISO yyyy-MM form, which the ISO branch of deserialize accepts.
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): YearMonth {
        val input = decoder.decodeString()
        // format is fixed to the ISO constant, so the identity check below selects the java.time
        // branch.
        val format: DateTimeFormat<YearMonth> = YearMonth.Formats.ISO

        return when {
            // The default format is parsed directly by java.time
            format === YearMonth.Formats.ISO -> try {
                // java.time parse errors are rethrown as IllegalArgumentException, so callers catch
                // one exception type for bad input.
                java.time.YearMonth.parse(input).toKotlinYearMonth()
            } catch (e: DateTimeParseException) {
                // The original DateTimeParseException is kept as the cause, so the parse error
                // details stay available.
                throw IllegalArgumentException(e)
            }
            else -> format.parse(input)
        }
    }
}
