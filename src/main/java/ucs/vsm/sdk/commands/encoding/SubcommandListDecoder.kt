/*
 * Decodes the subcommand list of a device command protobuf as a kotlinx.serialization collection.
 * The protobuf's subcommand count is reported as the list size. Each element index then picks the
 * matching subcommand and decodes it through a SubcommandDecoder that shares the same contract.
 * All other CompositeDecoder calls go to a CompositeDecoderBase by delegation.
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

@OptIn(ExperimentalSerializationApi::class)
internal class SubcommandListDecoder(
    private val subcommandsOwner: VsmMessagesProto.Device_command,
    private val contract: DeviceContract
) : CompositeDecoder by CompositeDecoderBase() {
    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int {
        return subcommandsOwner.subCommandsCount
    }

    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T {
        val subcommand = subcommandsOwner.getSubCommands(index)
        // Each element gets a fresh SubcommandDecoder, so the element deserializer reads only that
        // one subcommand.
        return deserializer.deserialize(SubcommandDecoder(subcommand, contract))
    }

    // Elements are read in order, up to the size reported by decodeCollectionSize
    override fun decodeSequentially(): Boolean = true

    override fun endStructure(descriptor: SerialDescriptor) {
    }
}
