package ucs.vsm.sdk

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import ucs.vsm.sdk.commands.CommandParameterDefinition

/**
 * Maps each value of the enum and its description to a protobuf enumeration field.
 */
// @formatter:off
private fun CommandParameterDefinition.Enum.getProtoEnumValues() = sequence {
    // Lazily yields one field per entry in descriptionByValue order, using the value as the field
    // id.
    descriptionByValue.forEach { (value, description) -> yield(VsmMessagesProto.Field_enumeration.newBuilder().setId(value).setDescription(description).build()) }
}
// @formatter:on
