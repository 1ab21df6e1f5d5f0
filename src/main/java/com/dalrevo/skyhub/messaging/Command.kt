/*
 * Base for outgoing device commands. A subclass declares typed parameters through the define
 * functions, sets their values, and buildMessage turns the command into a Device_command protobuf.
 * Each define call records the parameter and also returns it, so the caller keeps that handle to
 * set its value later. buildMessage reads the recorded list in definition order.
 */
package com.dalrevo.skyhub.messaging

import com.dalrevo.skyhub.proto.VsmMessagesProto.Device_command

abstract class Command(val id: Int, val code: String) {

    private val parameters = mutableListOf<ParameterDefinition>()
    /**
     * Read-only view over the same list, so parameters defined later still appear here, and
     * outside code cannot add to it.
     */
    val parametrs: List<ParameterDefinition> = parameters

    /**
     * Like the other define functions, this does not check ids for duplicates; defining the same
     * id twice adds two entries.
     */
    fun defineParameterDouble(id: Int, code: String): ParameterDefinition.DoubleParameter {
        val parameter = ParameterDefinition.DoubleParameter(id, code)
        parameters.add(parameter)
        return parameter
    }

    fun <T: IdentifiableEnum> defineParameterEnum(id: Int, code: String): ParameterDefinition.Enum<T> {
        val enum = ParameterDefinition.Enum<T>(id, code)
        parameters.add(enum)
        return enum
    }

    fun defineParameterBoolean(id: Int, code: String): ParameterDefinition.BooleanParameter{
        val parameter = ParameterDefinition.BooleanParameter(id, code)
        parameters.add(parameter)
        return parameter
    }

    fun defineParameterFloat(id: Int, code: String): ParameterDefinition.FloatParameter{
        val parameter = ParameterDefinition.FloatParameter(id, code)
        parameters.add(parameter)
        return parameter
    }

    fun defineParameterString(id: Int, code: String): ParameterDefinition.StringParameter{
        val parameter = ParameterDefinition.StringParameter(id, code)
        parameters.add(parameter)
        return parameter
    }

    fun defineParameterInt(id: Int, code: String): ParameterDefinition.IntParameter{
        val parameter = ParameterDefinition.IntParameter(id, code)
        parameters.add(parameter)
        return parameter
    }

    /**
     * Parameters whose value is still null add nothing, so only values that were set reach the
     * message. Subclasses may override this to add more, as CompositeCommand does.
     */
    open fun buildMessage(): Device_command {
        val command = Device_command.newBuilder().setCommandId(id)

        for(param in parameters) {
            param.addTo(command)
        }

        return command.build()
    }
}
