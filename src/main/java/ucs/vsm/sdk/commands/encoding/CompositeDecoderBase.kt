/*
 * Implements every overridden CompositeDecoder member, including the serializersModule getter and
 * endStructure, by throwing UnsupportedOperationException. ByteStringDecoder keeps one as a
 * delegate and forwards to it the element kinds it does not handle, so each unsupported call fails
 * at the point it is made instead of returning a default value.
 */
package ucs.vsm.sdk.commands.encoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.SerializersModule

/**
 * decodeSequentially and decodeCollectionSize are not overridden, so they keep the interface
 * defaults of false and -1; a decoder built only on this base would therefore call
 * decodeElementIndex, which throws.
 */
class CompositeDecoderBase : CompositeDecoder {
    /**
     * Because this getter throws, any lookup of contextual or polymorphic serializers through this
     * decoder fails.
     */
    override val serializersModule: SerializersModule
        get() = throw UnsupportedOperationException()

    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean {
        throw UnsupportedOperationException()
    }

    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte {
        throw UnsupportedOperationException()
    }

    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char {
        throw UnsupportedOperationException()
    }

    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double {
        throw UnsupportedOperationException()
    }

    /**
     * Throws instead of returning CompositeDecoder.DECODE_DONE, so a non-sequential read fails on
     * its first step.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        throw UnsupportedOperationException()
    }

    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float {
        throw UnsupportedOperationException()
    }

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder {
        throw UnsupportedOperationException()
    }

    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int {
        throw UnsupportedOperationException()
    }

    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long {
        throw UnsupportedOperationException()
    }

    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? {
        throw UnsupportedOperationException()
    }

    /**
     * Nested values are rejected as well: neither serializable variant ever invokes the
     * deserializer it is given.
     */
    override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T {
        throw UnsupportedOperationException()
    }

    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short {
        throw UnsupportedOperationException()
    }

    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String {
        throw UnsupportedOperationException()
    }

    /**
     * Throws here too, so a wrapper must supply its own endStructure, as ByteStringDecoder does
     * with its handler.
     */
    override fun endStructure(descriptor: SerialDescriptor) {
        throw UnsupportedOperationException()
    }
}
