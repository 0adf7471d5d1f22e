/*
 * Writes and reads DateTimeUnit.TimeBased with kotlinx.serialization as a class structure with one
 * Long element at index 0. serialize writes value.nanoseconds into that slot. deserialize loops
 * over element indices until the decoder reports it is done, then builds the unit from the value
 * it read. Both methods share the lazily built descriptor, so element names and indices match on
 * both sides.
 */
package app.datetime.serializers

import kotlinx.datetime.DateTimeUnit
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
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
 * Stored as a structure with one Long field, "nanoseconds", read from value.nanoseconds and passed
 * back to the DateTimeUnit.TimeBased constructor.
 */
object TimeBasedSerializer : KSerializer<DateTimeUnit.TimeBased> {
    /**
     * PUBLICATION lets threads that race on first access each build a descriptor, but only one
     * result is published and reused afterwards.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildClassSerialDescriptor("kotlinx.datetime.TimeBased") {
            describeNanoseconds()
        }
    }

    private fun ClassSerialDescriptorBuilder.describeNanoseconds() {
        element("nanoseconds", Long.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: DateTimeUnit.TimeBased) {
        encoder.encodeStructure(descriptor) {
            // For example, DateTimeUnit.SECOND has 1000000000 nanoseconds, which becomes
            // {"nanoseconds":1000000000} in JSON.
            val nanoseconds = value.nanoseconds

            encodeLongElement(descriptor, index = 0, value = nanoseconds)
        }
    }

    override fun deserialize(decoder: Decoder): DateTimeUnit.TimeBased {
        val nanoseconds = decoder.decodeStructure(descriptor) {
            var nanoseconds: Long? = null

            // Fields can arrive in any order, so decode until DECODE_DONE; any index other than 0
            // is an unknown field.
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    // If index 0 comes more than once, the last value read wins.
                    0 -> nanoseconds = decodeLongElement(descriptor, index = index)
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }

            nanoseconds
        }

        // A structure with no nanoseconds element leaves the value null and ends in
        // MissingFieldException, not a zero-length unit.
        return DateTimeUnit.TimeBased(nanoseconds ?: throw MissingFieldException("nanoseconds", descriptor.serialName))
    }
}
