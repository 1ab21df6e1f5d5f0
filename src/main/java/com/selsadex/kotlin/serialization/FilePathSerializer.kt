/*
 * Serializes a File as its path string and rebuilds it with File(path), so a file appears in
 * encoded output as a plain string primitive.
 */
package com.selsadex.kotlin.serialization

import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FilePathSerializer : KSerializer<File> {
   override val descriptor : SerialDescriptor = PrimitiveSerialDescriptor( "File", PrimitiveKind.STRING)
   override fun serialize(encoder: Encoder, value: File) {
      // Writes the path as it is held, whether relative or absolute, with no canonicalization.
      encoder.encodeString(value.path)
   }
   override fun deserialize(decoder: Decoder): File {
      return File(decoder.decodeString())
   }
}
