/*
 * A command that nests other commands. buildMessage writes its own id and parameters, then builds
 * each entry of subcommands recursively and adds it as a sub-command, in list order.
 */
package com.dalrevo.skyhub.messaging

import com.dalrevo.skyhub.proto.VsmMessagesProto.Device_command

abstract class CompositeCommand<T: Command>(id: Int, code: String) : Command(id, code) {
    val subcommands = mutableListOf<Command>()
    override fun buildMessage(): Device_command {
        val command = Device_command.newBuilder().setCommandId(id)

        for(param in parametrs) {
            param.addTo(command)
        }

        for(cmd in subcommands){
            command.addSubCommands(cmd.buildMessage())
        }

        return command.build()
    }

}
