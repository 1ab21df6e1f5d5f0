/*
 * Typed parameter slots for a Command. Each subclass holds a nullable value of one type, and addTo
 * writes it into a Device_command builder under the parameter's id through the addParam
 * extensions; Enum writes the constant's id instead of the constant. The sealed hierarchy lets
 * Command keep one list of mixed types and call addTo on each entry without knowing its type.
 */
package com.dalrevo.skyhub.messaging

import com.dalrevo.skyhub.messaging.proto.addParam
import com.dalrevo.skyhub.proto.VsmMessagesProto.Device_command

sealed class ParameterDefinition(val id: Int, val code: String) {
    abstract fun addTo(builder: Device_command.Builder)

    class StringParameter(id: Int, code: String) : ParameterDefinition(id, code) {
        var value: String? = null

        override fun addTo(builder: Device_command.Builder) {
            // The elvis return leaves addTo before addParam is called when value is null, so an
            // unset parameter leaves the builder unchanged; every subclass follows this pattern.
            builder.addParam(id, value ?: return)
        }
    }

    class DoubleParameter(id: Int, code: String) : ParameterDefinition(id, code) {
        var value: Double? = null

        override fun addTo(builder: Device_command.Builder) {
            builder.addParam(id, value ?: return)
        }
    }

    class IntParameter(id: Int, code: String) : ParameterDefinition(id, code) {
        var value: Int? = null

        override fun addTo(builder: Device_command.Builder) {
            builder.addParam(id, value ?: return)
        }
    }

    class BooleanParameter(id: Int, code: String) : ParameterDefinition(id, code) {
        var value: Boolean? = null

        override fun addTo(builder: Device_command.Builder) {
            builder.addParam(id, value ?: return)
        }
    }


    class FloatParameter(id: Int, code: String) : ParameterDefinition(id, code) {
        var value: Float? = null

        override fun addTo(builder: Device_command.Builder) {
            builder.addParam(id, value ?: return)
        }
    }

    class Enum<T : IdentifiableEnum>(id: Int, code: String) : ParameterDefinition(id, code) {
        var value: T? = null

        override fun addTo(builder: Device_command.Builder) {
            // Only the constant's numeric id is sent. For example,
            // SkyhubCameraTriggerState.SinglePhoto sends 2.
            builder.addParam(id, (value ?: return).id)
        }
    }


}
