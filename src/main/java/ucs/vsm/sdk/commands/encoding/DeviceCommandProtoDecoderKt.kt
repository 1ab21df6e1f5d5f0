/*
 * Decodes this command into T with a DeviceCommandProtoDecoder, resolving T's serializer from the
 * reified type.
 */
package ucs.vsm.sdk.commands.encoding

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import kotlinx.serialization.serializer
import ucs.vsm.sdk.DeviceContract

inline fun <reified T : Any> VsmMessagesProto.Device_command.decode(contract: DeviceContract): T =
    DeviceCommandProtoDecoder(contract, this).decodeSerializableValue(serializer())
