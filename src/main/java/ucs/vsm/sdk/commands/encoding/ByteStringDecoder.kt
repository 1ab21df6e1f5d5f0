/*
 * Reads a protobuf ByteString through the kotlinx.serialization CompositeDecoder interface as a
 * collection of bytes that is decoded sequentially. Because decodeSequentially returns true, the
 * serializer asks decodeCollectionSize for the length, then calls decodeByteElement for each index
 * in order, and finally calls endStructure, which passes the descriptor to the caller's handler.
 * Every other element kind is forwarded to CompositeDecoderBase, which throws
 * UnsupportedOperationException, so only byte collections can be read.
 */
package ucs.vsm.sdk.commands.encoding

import com.google.protobuf.ByteString
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.SerializersModule

// Decodes a ByteString as a sequential collection of bytes; everything else is unsupported.
@ExperimentalSerializationApi
internal class ByteStringDecoder(
    private val data: ByteString,
    private val endStructureHandler: (SerialDescriptor) -> Unit
) : CompositeDecoder {
    /**
     * Used only to reject calls this decoder does not support, since every method on the base
     * throws.
     */
    private val delegate = CompositeDecoderBase()

    /**
     * The collection length equals the ByteString size, so an empty ByteString yields 0 and no
     * byte elements are requested.
     */
    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int {
        return data.size()
    }

    override fun decodeByteElement(
        descriptor: SerialDescriptor,
        index: Int
    ): Byte {
        // The element index is used directly as the byte offset, so index 2 of a 5-byte string
        // returns its third byte; an index outside 0 until size makes byteAt throw an index
        // exception.
        return data.byteAt(index)
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        // Finishing the structure is left to the creator's callback, since this decoder keeps no
        // state of its own to close.
        endStructureHandler(descriptor)
    }

    /**
     * The remaining element kinds forward to the base and throw, so a descriptor that asks for
     * anything but bytes fails at its first element.
     */
    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean {
        return delegate.decodeBooleanElement(descriptor, index)
    }

    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char {
        return delegate.decodeCharElement(descriptor, index)
    }

    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double {
        return delegate.decodeDoubleElement(descriptor, index)
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Normally skipped because decodeSequentially is true; if it is called anyway, it throws.
        return delegate.decodeElementIndex(descriptor)
    }

    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float {
        return delegate.decodeFloatElement(descriptor, index)
    }

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder {
        return delegate.decodeInlineElement(descriptor, index)
    }

    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int {
        return delegate.decodeIntElement(descriptor, index)
    }

    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long {
        return delegate.decodeLongElement(descriptor, index)
    }

    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? {
        return delegate.decodeNullableSerializableElement(descriptor, index, deserializer, previousValue)
    }

    /**
     * Returning true tells the collection serializer to read indices 0 until decodeCollectionSize
     * in order rather than calling decodeElementIndex.
     */
    override fun decodeSequentially(): Boolean {
        return true
    }

    override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T {
        return delegate.decodeSerializableElement(descriptor, index, deserializer, previousValue)
    }

    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short {
        return delegate.decodeShortElement(descriptor, index)
    }

    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String {
        return delegate.decodeStringElement(descriptor, index)
    }

    override val serializersModule: SerializersModule
        get() = delegate.serializersModule
}
