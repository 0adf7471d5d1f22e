package app.datetime.serializers

import android.support.v4.media.session.g_2
import fa.y_2
import fa.z_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object TimeZoneSerializer : KSerializer<z_2> {
    override val descriptor: SerialDescriptor = g_2.a("kotlinx.datetime.TimeZone")

    override fun serialize(encoder: Encoder, value: z_2) {
        // Only the zone id string is written, and deserialize rebuilds the zone from that id
        // through y_2.a.
        encoder.encodeString(value.a.id)
    }

    override fun deserialize(decoder: Decoder): z_2 {
        val id = decoder.decodeString()
        return y_2.a(id)
    }
}
