/*
 * Maps UUID to and from a string-kind primitive, so any kotlinx.serialization format stores it as
 * text.
 */
package com.selsadex.kotlin.serialization

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [UUID] as its canonical string, e.g. "123e4567-e89b-12d3-a456-426614174000".
 */
object UUIDSerializer : KSerializer<UUID> {
   override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)
   override fun serialize(encoder: Encoder, value: UUID) {
      encoder.encodeString(value.toString())
   }
   override fun deserialize(decoder: Decoder): UUID {
      // fromString throws IllegalArgumentException for text that isn't a UUID.
      return UUID.fromString(decoder.decodeString())
   }
}
