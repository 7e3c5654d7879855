/*
 * Serializes a single Int by passing it straight to the encoder's and decoder's primitive int
 * calls, described as the primitive kind INT under the serial name "kotlin.Int".
 */
package serialization.builtins

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PrimitiveSerialDescriptor

/**
 * Serializer for [Int] values, which are read as primitive values.
 */
internal object IntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Int", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }

    override fun deserialize(decoder: Decoder): Int {
        // Whatever value or failure the decoder produces is returned or propagated unchanged.
        return decoder.decodeInt()
    }

}
