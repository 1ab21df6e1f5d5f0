/*
 * Exposes a payload subsystem with two commands: "payload_command" takes Base64 text, decodes it,
 * splits it into blocks sized for the current sender, and sends each block as an outgoing command
 * message, while drop requests are accepted and ignored.
 */
package com.dalrevo.facade.vehicle.skyhub

import android.util.Base64
import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage
import com.dalrevo.facade.vehicle.subsystems.skyhub.Payload
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import ucs.vsm.sdk.commands.CommandList
import ucs.vsm.sdk.commands.Drop
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.commandDrop
import ucs.vsm.sdk.commands.commandWithArgs
import ucs.vsm.sdk.commands.listOf

class Gpr(
    private val discoverSender: suspend () -> OnboardMessageSender,
) : Payload(SkyhubSubsystemType.Gpr), Interactive {

    override val commands: CommandList<ExecutableCommand> = listOf(
        commandWithArgs<PayloadArgs>("payload_command", MutableStateFlow(true).asStateFlow()) {
            onPayload(it)
        },
        commandDrop {
            onDrop(it)
        },
    )

    suspend fun onPayload(args: PayloadArgs) {
        // The sender is looked up again on each payload command, so it is not cached between
        // calls.
        discoverSender()
            .also { sender ->
                convertCommand(args, sender.packageMaxSizeBytes)
                    .asFlow()
                    .onEach {
                        sender.sendMessage(
                            OnboardMessage(MessageKind.Outgoing.COMMAND, it.generateArray(), it.diagnosticId)
                        )
                    }
                    .collect()
            }
    }

    fun convertCommand(payloadArgs: PayloadArgs, packageSizeBytes: Int): List<PayloadMessage> {
        val kindId = kind.id
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which stops the
        // command before anything is sent.
        val payload = Base64.decode(payloadArgs.command, Base64.DEFAULT)
        // The block limit is 4 less than the sender's maximum, so 256 becomes 252, and every block
        // carries the same "cmd:unknown" identity.
        val message = PayloadMessage.splitDataBlock((-128).toByte(), kindId, payload, packageSizeBytes - 4, MessageIdentity.Activity("cmd:unknown"))
        return message
    }

    private fun onDrop(action: Drop) {}
}
