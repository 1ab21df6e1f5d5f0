/*
 * Serializes a Track as a structure with one required progress element and rebuilds a new Track
 * from the decoded Progress. JSON written under the older key route decodes the same way.
 */
package com.dalrevo.companion.route

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNames

object TrackSerializer : KSerializer<Track> {

    private const val LEGACY_PROGRESS_NAME = "route"
    private const val PROGRESS_NAME = "progress"

    /**
     * JsonNames lets the Json format match the key route as well as progress, and isOptional false
     * makes the element mandatory.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Track") {
        element(
            PROGRESS_NAME,
            Progress.serializer().descriptor,
            listOf(JsonNames(LEGACY_PROGRESS_NAME)),
            false,
        )
    }

    override fun serialize(encoder: Encoder, value: Track) {
        val composite = encoder.beginStructure(descriptor)
        // StateFlow.first returns the current value without suspending, so runBlocking only
        // bridges into the non-suspending serialize.
        val progress = runBlocking { value.progress.first() }
        composite.encodeSerializableElement(descriptor, 0, Progress.serializer(), progress)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Track {
        val composite = decoder.beginStructure(descriptor)
        var progress: Progress? = null

        while (true) {
            // If progress appears more than once, the last one wins. Any index other than 0 or
            // DECODE_DONE aborts decoding.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    progress = composite.decodeSerializableElement(
                        descriptor,
                        index,
                        Progress.serializer(),
                    )
                }
                else -> throw SerializationException("Unknown index $index")
            }
        }
        composite.endStructure(descriptor)

        // The lambda throws SerializationException itself, so a missing progress surfaces as that
        // type rather than IllegalArgumentException.
        require(progress != null) { throw SerializationException("Missing required values") }

        return Track(progress)
    }
}
