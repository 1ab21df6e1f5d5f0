/*
 * Exposes a gas analyser payload that publishes a float reading as telemetry and accepts payload
 * commands. Each command is decoded, split into messages sized for the onboard sender, and sent in
 * order as outgoing commands. The sender is discovered again for every command, so its package
 * size is read fresh each time.
 */
package com.dalrevo.facade.vehicle.skyhub

import android.util.Base64
import com.dalrevo.facade.vehicle.subsystems.skyhub.Payload
import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage
import com.dalrevo.vsm.telemetry.TelemetryField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import ucs.vsm.sdk.commands.CommandList
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.commandWithArgs
import ucs.vsm.sdk.commands.listOf

class GasAnalyser(private val discoverSender: suspend () -> OnboardMessageSender, private val scalarValue: Flow<Float?>) : Payload(
    SkyhubSubsystemType.GasAnalyser
), Interactive {

    /**
     * Values come from the scalarValue flow passed to the constructor, published under the name
     * scalar_value.
     */
    protected val scalarValueField: TelemetryField.FloatField = floatField("scalar_value", dataFlowGetter = ::scalarValue)

    override val commands: CommandList<ExecutableCommand> = listOf(
        commandWithArgs<PayloadArgs>("payload_command", handler = ::onPayload),
    )

    suspend fun onPayload(args: PayloadArgs) {
        val payloadSender = discoverSender()
        val messages = convertCommand(args, payloadSender.packageMaxSizeBytes)

        // Messages go out one after another in list order, each suspended send finishing before
        // the next starts; without collect() the flow would not run and nothing would be sent.
        messages.asFlow()
            .onEach { message ->
                payloadSender.sendMessage(
                    OnboardMessage(
                        id = MessageKind.Outgoing.COMMAND,
                        payload = message.generateArray(),
                        diagnosticId = message.diagnosticId,
                    ),
                )
            }
            .collect()
    }

    fun convertCommand(payloadArgs: PayloadArgs, packageSizeBytes: Int): List<PayloadMessage> {
        // Payload commands arrive Base64-encoded and are split into blocks that fit the sender's package size
        return PayloadMessage.splitDataBlock(
            type = (-128).toByte(),
            payloadId = kind.id,
            data = Base64.decode(payloadArgs.command, Base64.DEFAULT),
            maxMessageSize = packageSizeBytes - 4,
            activity = MessageIdentity.Activity("cmd:unknown")
        )
    }
}
