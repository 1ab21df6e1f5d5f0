/*
 * Extension overloads that add a typed parameter to a Device_command builder. Each public overload
 * wraps the value in a Field_value using the setter for its type. It then hands off to the private
 * overload, which pairs the value with the field id in a Parameter_field and appends it. Every
 * overload returns the same builder, so calls can be chained.
 */
package com.dalrevo.skyhub.messaging.proto

import com.dalrevo.skyhub.proto.VsmMessagesProto

fun VsmMessagesProto.Device_command.Builder.addParam(id : Int, value: Double): VsmMessagesProto.Device_command.Builder {
    val fieldValue = VsmMessagesProto.Field_value.newBuilder().setDoubleValue(value).build()
    return this.addParam(id, fieldValue)
}

/**
 * Kotlin picks the overload from the argument's static type. A literal 1 takes this Int path, 1.0
 * takes the Double path, and 1f takes the Float path.
 */
fun VsmMessagesProto.Device_command.Builder.addParam(id : Int, value: Int): VsmMessagesProto.Device_command.Builder {
    val fieldValue = VsmMessagesProto.Field_value.newBuilder().setIntValue(value).build()
    return this.addParam(id, fieldValue)
}

fun VsmMessagesProto.Device_command.Builder.addParam(id : Int, value: String): VsmMessagesProto.Device_command.Builder {
    val fieldValue = VsmMessagesProto.Field_value.newBuilder().setStringValue(value).build()
    return this.addParam(id, fieldValue)
}

fun VsmMessagesProto.Device_command.Builder.addParam(id : Int, value: Boolean): VsmMessagesProto.Device_command.Builder {
    val fieldValue = VsmMessagesProto.Field_value.newBuilder().setBoolValue(value).build()
    return this.addParam(id, fieldValue)
}

fun VsmMessagesProto.Device_command.Builder.addParam(id : Int, value: Float): VsmMessagesProto.Device_command.Builder {
    val fieldValue = VsmMessagesProto.Field_value.newBuilder().setFloatValue(value).build()
    return this.addParam(id, fieldValue)
}

/**
 * This is private to the file, so outside callers can only add values through the typed overloads
 * above.
 */
private fun VsmMessagesProto.Device_command.Builder.addParam(id: Int, value: VsmMessagesProto.Field_value) : VsmMessagesProto.Device_command.Builder {
    val field = VsmMessagesProto.Parameter_field.newBuilder()
        .setFieldId(id)
        .setValue(value)
    return this.addParameters(field)
}
