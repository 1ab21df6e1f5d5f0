/*
 * Implements the whole Decoder interface so that any call that isn't otherwise handled fails at
 * once with UnsupportedOperationException instead of returning a default.
 */
package ucs.vsm.sdk.commands.encoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.SerializersModule

/**
 * Every member throws UnsupportedOperationException, the [Decoder] counterpart of
 * [CompositeDecoderBase]: a decoder delegates the calls it does not support here.
 */
class DecoderBase : Decoder {
    /**
     * Even the module lookup fails, so contextual and polymorphic serializers can't be resolved
     * through this decoder.
     */
    override val serializersModule: SerializersModule
        get() = throw UnsupportedOperationException()

    /**
     * Classes, lists and maps all begin with beginStructure, so no composite value can be read.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        throw UnsupportedOperationException()
    }

    override fun decodeBoolean(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun decodeByte(): Byte {
        throw UnsupportedOperationException()
    }

    override fun decodeChar(): Char {
        throw UnsupportedOperationException()
    }

    override fun decodeDouble(): Double {
        throw UnsupportedOperationException()
    }

    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int {
        throw UnsupportedOperationException()
    }

    override fun decodeFloat(): Float {
        throw UnsupportedOperationException()
    }

    override fun decodeInline(descriptor: SerialDescriptor): Decoder {
        throw UnsupportedOperationException()
    }

    override fun decodeInt(): Int {
        throw UnsupportedOperationException()
    }

    override fun decodeLong(): Long {
        throw UnsupportedOperationException()
    }

    @ExperimentalSerializationApi
    override fun decodeNotNullMark(): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * Nullable values ask for decodeNotNullMark and decodeNull, so reading any nullable value
     * fails here.
     */
    @ExperimentalSerializationApi
    override fun decodeNull(): Nothing? {
        throw UnsupportedOperationException()
    }

    override fun decodeShort(): Short {
        throw UnsupportedOperationException()
    }

    override fun decodeString(): String {
        throw UnsupportedOperationException()
    }

    /**
     * Overrides the interface default, which would call the deserializer with this decoder; here
     * even that hand-off throws.
     */
    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T {
        throw UnsupportedOperationException()
    }

    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableValue(deserializer: DeserializationStrategy<T?>): T? {
        throw UnsupportedOperationException()
    }
}
