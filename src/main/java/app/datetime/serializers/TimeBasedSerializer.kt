package app.datetime.serializers

import Ba.e_2
import fa.i_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Stored as a structure with one Long field, "nanoseconds", read from value.b and passed back to
 * the i_2 constructor.
 */
object TimeBasedSerializer : KSerializer<i_2> {
    /**
     * PUBLICATION mode lets concurrent first reads build the descriptor more than once, but every
     * caller ends up seeing one published instance.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildClassSerialDescriptor("kotlinx.datetime.TimeBased") {
            describeNanoseconds()
        }
    }

    private fun ClassSerialDescriptorBuilder.describeNanoseconds() {
        element("nanoseconds", Long.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: i_2) {
        encoder.encodeStructure(descriptor) {
            val nanoseconds = value.b

            encodeLongElement(descriptor, index = 0, value = nanoseconds)
        }
    }

    override fun deserialize(decoder: Decoder): i_2 {
        val nanoseconds = decoder.decodeStructure(descriptor) {
            var nanoseconds: Long? = null

            // Fields can arrive in any order, so decode until DECODE_DONE; any index other than 0
            // is handed to e_2.j.
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> nanoseconds = decodeLongElement(descriptor, index = index)
                    else -> e_2.j(index)
                }
            }

            nanoseconds
        }

        // A missing field throws MissingFieldException instead of defaulting to zero.
        return i_2(nanoseconds ?: throw MissingFieldException("nanoseconds", descriptor.serialName))
    }
}
