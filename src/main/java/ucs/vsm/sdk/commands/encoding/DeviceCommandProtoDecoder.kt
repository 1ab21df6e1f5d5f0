/*
 * Turns a Device_command protobuf message into a kotlinx.serialization object by walking its
 * parameter list in order. decodeElementIndex maps the parameter at paramIndex to a property
 * through the contract's parameter name, and the primitive decode call that follows reads that
 * parameter and advances the cursor. Nested structures get this same decoder back, so their fields
 * consume the same flat parameter list, while byte arrays get a ByteStringDecoder over one
 * parameter's bytes. After the last parameter, subcommands are reported once as the "subcommands"
 * element and passed to SubcommandListDecoder through a small wrapping Decoder.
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
import ucs.vsm.sdk.commands.Name
import ucs.vsm.sdk.vsm.facade.isNull

@ExperimentalSerializationApi
class DeviceCommandProtoDecoder(private val contract: DeviceContract, private val data: VsmMessagesProto.Device_command) :
    CompositeDecoder, Decoder {
    /**
     * Cursor into data.parameters shared by every nesting level; each element read, and the
     * ByteStringDecoder callback, moves it forward by one, and it never moves back.
     */
    private var paramIndex: Int = 0

    /**
     * Set the first time the subcommands element is returned, so the next decodeElementIndex
     * reports DECODE_DONE instead of returning it again.
     */
    private var areSubcommandsProcessed: Boolean = false

    /**
     * Any serializer that asks this decoder for its module fails with
     * UnsupportedOperationException.
     */
    override val serializersModule: SerializersModule
        get() = throw UnsupportedOperationException()

    /**
     * Nothing to close, since nested structures share paramIndex.
     */
    override fun endStructure(descriptor: SerialDescriptor) { }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // A byte array is read as a whole from the bytes value of the current parameter
        if (descriptor.serialName == ByteArray::class.qualifiedName) {
            // The parameter is only peeked here; the lambda given to ByteStringDecoder is what
            // advances paramIndex past it.
            val param = data.getParameters(paramIndex)
            // An absent, non-bytes or zero-length value fails with IllegalStateException naming
            // the parameter, so an empty array can never be decoded.
            check(param.hasValue() && param.value.hasBytesValue() && !param.value.bytesValue.isEmpty) {
                "Required parameter ${contract.getCommandParameterName(param.fieldId)} is missed or empty."
            }
            return ByteStringDecoder(param.value.bytesValue) { paramIndex++ }
        }
        return this
    }

    override fun decodeBoolean(): Boolean = data.getParameters(paramIndex++).value.boolValue

    /**
     * Byte, Char and Short values, inline classes and explicit null markers all throw
     * UnsupportedOperationException.
     */
    override fun decodeByte(): Byte {
        throw UnsupportedOperationException()
    }

    override fun decodeChar(): Char {
        throw UnsupportedOperationException()
    }

    override fun decodeDouble(): Double {
        // Falls back from doubleValue to floatValue to intValue: an int parameter of 5 yields 5.0,
        // and one with none of the three fails with IllegalStateException.
        val param = data.getParameters(paramIndex++)
        return if (param.value.hasDoubleValue()) {
            param.value.doubleValue
        } else if (param.value.hasFloatValue()) {
            param.value.floatValue.toDouble()
        } else if (param.value.hasIntValue()) {
            param.value.intValue.toDouble()
        } else {
            error("There is no value for '${contract.getCommandParameterName(param.fieldId)}' parameter.")
        }
    }

    /**
     * The int is used directly as the enum element index, so 2 selects the third constant in the
     * enum's descriptor.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int {
        return data.getParameters(paramIndex++).value.intValue
    }

    override fun decodeFloat(): Float {
        // Same fallback as decodeDouble but float first; a double is narrowed with toFloat.
        val param = data.getParameters(paramIndex++)
        return if (param.value.hasFloatValue()) {
            param.value.floatValue
        } else if (param.value.hasDoubleValue()) {
            param.value.doubleValue.toFloat()
        } else if (param.value.hasIntValue()) {
            param.value.intValue.toFloat()
        } else {
            error("There is no value for '${contract.getCommandParameterName(param.fieldId)}' parameter.")
        }
    }

    override fun decodeInt(): Int {
        return data.getParameters(paramIndex++).value.intValue
    }

    override fun decodeLong(): Long {
        return data.getParameters(paramIndex++).value.intValue.toLong()
    }

    @ExperimentalSerializationApi
    override fun decodeNotNullMark(): Boolean {
        throw UnsupportedOperationException()
    }

    @ExperimentalSerializationApi
    override fun decodeNull(): Nothing? {
        throw UnsupportedOperationException()
    }

    override fun decodeShort(): Short {
        throw UnsupportedOperationException()
    }

    override fun decodeString(): String {
        return data.getParameters(paramIndex++).value.stringValue
    }

    override fun decodeInline(descriptor: SerialDescriptor): Decoder {
        throw UnsupportedOperationException()
    }

    /**
     * Element variants ignore descriptor and index; the parameter read is whichever one
     * decodeElementIndex left at paramIndex.
     */
    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeBoolean()

    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
        decodeByte()

    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
        decodeChar()

    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeDouble()

    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeFloat()

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder =
        compositeDelegate.decodeInlineElement(descriptor, index)

    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        decodeInt()

    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        decodeLong()

    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        decodeShort()

    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeString()

    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int =
        compositeDelegate.decodeCollectionSize(descriptor)

    /**
     * Does not consume the parameter: the decode call that follows must advance paramIndex exactly
     * once, or the same parameter is matched again.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Parameters without a value are skipped
        while (paramIndex < data.parametersCount && data.getParameters(paramIndex).value.isNull) {
            paramIndex++
        }
        if (paramIndex < data.parametersCount) {
            val param = data.getParameters(paramIndex)
            // The proto fieldId is turned into a name through the contract, and that name decides
            // the target property.
            val paramName = contract.getCommandParameterName(param.fieldId)
            // An element annotated with a matching @Name takes precedence over the element name
            for (idx in 0 until descriptor.elementsCount) {
                // Elements are scanned in declaration order and the first whose Name annotation
                // matches is returned.
                descriptor.getElementAnnotations(idx)
                    .firstOrNull { it is Name && it.name == paramName }
                    ?.let { return idx }
            }
            // Without an annotation match the name must equal a property's serial name, otherwise
            // CompositeDecoder.UNKNOWN_NAME is returned.
            return descriptor.getElementIndex(paramName)
        }
        // Subcommands are decoded once, after all parameters
        if (data.subCommandsCount > 0 && !areSubcommandsProcessed) {
            // Example: two parameters and one subcommand give two property indexes, then the
            // subcommands index, then DECODE_DONE on the fourth call.
            areSubcommandsProcessed = true
            return descriptor.getElementIndex("subcommands")
        }
        return CompositeDecoder.DECODE_DONE
    }

    /**
     * Nullability is ignored here; a parameter without a value never reaches this point because
     * decodeElementIndex skips it.
     */
    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int,
        deserializer: DeserializationStrategy<T?>, previousValue: T?
    ): T? = decodeSerializableElement(descriptor, index, deserializer, previousValue)

    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor, index: Int,
        deserializer: DeserializationStrategy<T>, previousValue: T?
    ): T {
        // Chosen by element name, so only a property serialized as "subcommands" receives the
        // message's subcommands.
        return if (descriptor.getElementName(index) == "subcommands") {
            // The wrapper only changes beginStructure, so the list serializer gets a
            // SubcommandListDecoder over the whole command while every other call goes to
            // DecoderBase.
            deserializer.deserialize(object : Decoder {
                private val decoderDelegate = DecoderBase()

                override val serializersModule: SerializersModule
                    get() = decoderDelegate.serializersModule

                override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder =
                    SubcommandListDecoder(data, contract)

                override fun decodeBoolean(): Boolean =
                    decoderDelegate.decodeBoolean()

                override fun decodeByte(): Byte =
                    decoderDelegate.decodeByte()

                override fun decodeChar(): Char =
                    decoderDelegate.decodeChar()

                override fun decodeDouble(): Double =
                    decoderDelegate.decodeDouble()

                override fun decodeEnum(enumDescriptor: SerialDescriptor): Int =
                    decoderDelegate.decodeEnum(enumDescriptor)

                override fun decodeFloat(): Float =
                    decoderDelegate.decodeFloat()

                override fun decodeInline(descriptor: SerialDescriptor): Decoder =
                    decoderDelegate.decodeInline(descriptor)

                override fun decodeInt(): Int =
                    decoderDelegate.decodeInt()

                override fun decodeLong(): Long =
                    decoderDelegate.decodeLong()

                @ExperimentalSerializationApi
                override fun decodeNotNullMark(): Boolean =
                    decoderDelegate.decodeNotNullMark()

                @ExperimentalSerializationApi
                override fun decodeNull(): Nothing? =
                    decoderDelegate.decodeNull()

                @ExperimentalSerializationApi
                override fun <T : Any> decodeNullableSerializableValue(deserializer: DeserializationStrategy<T?>): T? =
                    decoderDelegate.decodeNullableSerializableValue(deserializer)

                override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T =
                    decoderDelegate.decodeSerializableValue(deserializer)

                override fun decodeShort(): Short =
                    decoderDelegate.decodeShort()

                override fun decodeString(): String =
                    decoderDelegate.decodeString()
            })
        } else {
            // Any other serializable element is decoded by this same decoder, so a nested class or
            // ByteArray continues at paramIndex.
            decodeSerializableValue(deserializer)
        }
    }

    @ExperimentalSerializationApi
    override fun decodeSequentially(): Boolean =
        compositeDelegate.decodeSequentially()

    private val compositeDelegate = CompositeDecoderBase()
}
