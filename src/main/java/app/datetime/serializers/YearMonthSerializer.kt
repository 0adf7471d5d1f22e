package app.datetime.serializers

import android.support.v4.media.session.g_2
import fa.G_2
import app.format.F0_2
import app.format.a_2
import app.text2.b_2

import java.time.YearMonth
import java.time.format.DateTimeParseException

import kotlinx.datetime.DateTimeFormatException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object YearMonthSerializer : KSerializer<G_2> {
    override val descriptor: SerialDescriptor = g_2.a("kotlinx.datetime.YearMonth")

    override fun serialize(encoder: Encoder, value: G_2) {
        // Encoded with toString(), and deserialize parses that string back.
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): G_2 {
        val input = decoder.decodeString()
        val format = F0_2.b.value as a_2

        return when {
            // The default format is parsed directly by java.time
            format === F0_2.b.value as a_2 -> try {
                // java.time parse errors are rethrown as DateTimeFormatException, so callers catch
                // one exception type for bad input.
                G_2(YearMonth.parse(b_2.b(3, input)))
            } catch (e: DateTimeParseException) {
                throw DateTimeFormatException(e)
            }
            else -> format.c(input) as G_2
        }
    }
}
