/*
 * Decodes one subcommand message as a two-element structure: a string at element 0 and a value at
 * element 1. The string comes from decodeStringElement, which asks the contract to map the
 * subcommand's commandId, and the value is decoded by a fresh DeviceCommandProtoDecoder over that
 * subcommand, so its parameters start again from index 0. beginStructure returns this, and the
 * remaining primitive and element calls are passed on to DecoderBase and CompositeDecoderBase.
 */
package ucs.vsm.sdk.commands.encoding

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.SerializersModule
import ucs.vsm.sdk.DeviceContract

/**
 * Each instance decodes its subcommand once, because the element counter is never reset.
 */
internal class SubcommandDecoder(
    private val subcommand: VsmMessagesProto.Device_command,
    private val contract: DeviceContract
) : CompositeDecoder, Decoder {

    /**
     * Counts the elements handed out: 0, then 1, then DECODE_DONE on every later call.
     */
    private var currentElementIndex = 0

    /**
     * Fails with UnsupportedOperationException for any serializer that asks for the module.
     */
    override val serializersModule: SerializersModule
        get() = throw UnsupportedOperationException()

    override fun endStructure(descriptor: SerialDescriptor) {
    }

    // Two elements are decoded: the subcommand type name and its value
    override fun decodeElementIndex(descriptor: SerialDescriptor) =
        if (currentElementIndex < 2) currentElementIndex++ else CompositeDecoder.DECODE_DONE

    /**
     * The index is not checked: any serializable element, whatever its position, is deserialized
     * from the whole subcommand by a new DeviceCommandProtoDecoder with its own cursor.
     */
    override fun <T : Any?> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ) = deserializer.deserialize(DeviceCommandProtoDecoder(contract, subcommand))

    /**
     * Primitive Decoder calls are not handled here and go straight to DecoderBase.
     */
    override fun decodeBoolean() =
        decoderDelegate.decodeBoolean()

    override fun decodeByte() =
        decoderDelegate.decodeByte()

    override fun decodeChar() =
        decoderDelegate.decodeChar()

    override fun decodeDouble() =
        decoderDelegate.decodeDouble()

    override fun decodeEnum(enumDescriptor: SerialDescriptor) =
        decoderDelegate.decodeEnum(enumDescriptor)

    override fun decodeFloat() =
        decoderDelegate.decodeFloat()

    override fun decodeInline(descriptor: SerialDescriptor) =
        decoderDelegate.decodeInline(descriptor)

    override fun decodeInt() =
        decoderDelegate.decodeInt()

    override fun decodeLong() =
        decoderDelegate.decodeLong()

    @ExperimentalSerializationApi
    override fun decodeNotNullMark() =
        decoderDelegate.decodeNotNullMark()

    @ExperimentalSerializationApi
    override fun decodeNull(): Nothing? =
        decoderDelegate.decodeNull()

    override fun decodeShort() =
        decoderDelegate.decodeShort()

    override fun decodeString() =
        decoderDelegate.decodeString()

    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T =
        decoderDelegate.decodeSerializableValue(deserializer)

    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableValue(deserializer: DeserializationStrategy<T?>): T? =
        decoderDelegate.decodeNullableSerializableValue(deserializer)

    /**
     * Returning this keeps decodeElementIndex and the element reads on the same counter and
     * subcommand.
     */
    override fun beginStructure(descriptor: SerialDescriptor) = this

    /**
     * Typed element reads other than strings and non-null serializable values go to
     * CompositeDecoderBase.
     */
    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeBooleanElement(descriptor, index)

    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeByteElement(descriptor, index)

    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeCharElement(descriptor, index)

    override fun decodeCollectionSize(descriptor: SerialDescriptor) =
        compositeDelegate.decodeCollectionSize(descriptor)

    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeDoubleElement(descriptor, index)

    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeFloatElement(descriptor, index)

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeInlineElement(descriptor, index)

    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeIntElement(descriptor, index)

    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeLongElement(descriptor, index)

    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int) =
        compositeDelegate.decodeShortElement(descriptor, index)

    /**
     * The string comes from the contract's getSubCommandKlass for commandId rather than from any
     * parameter; the index is ignored, so every string element gets the same value.
     */
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int) =
        subcommand.commandId.let(contract::getSubCommandKlass)

    /**
     * Nullable serializable elements do not reach a DeviceCommandProtoDecoder; they go to
     * CompositeDecoderBase.
     */
    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?
    ) =
        compositeDelegate.decodeNullableSerializableElement(descriptor, index, deserializer, previousValue)

    @ExperimentalSerializationApi
    override fun decodeSequentially() = compositeDelegate.decodeSequentially()

    private val decoderDelegate = DecoderBase()
    private val compositeDelegate = CompositeDecoderBase()
}
