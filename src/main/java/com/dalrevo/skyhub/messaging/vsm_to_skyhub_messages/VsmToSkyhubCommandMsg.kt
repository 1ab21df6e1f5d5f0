/*
 * Base class for commands sent to the flight controller subsystem. Subclasses supply a name, an id
 * and a body. getChunks frames the id and body into one data block and splits it into payload
 * chunks for the given maximum size. The name also labels the chunks' activity as cmd:name.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage
import java.nio.ByteBuffer

abstract class VsmToSkyhubCommandMsg : VsmToSkyhubMessage {
    abstract val name: String
    abstract val id: Short
    abstract val body: ByteArray

    override fun getChunks(chunkMaxSizeBytes: Int): List<PayloadMessage> {
        // Reads body only once, because subclasses may compute it on every access.
        val commandBody = body
        // data block: command id followed by the command body
        val blockBuffer = ByteBuffer.allocate(commandBody.size + 2).order(OnboardMessage.BYTE_ORDER)
            .putShort(id)
            .put(commandBody)
            .array()

        // Every command uses this same block type, which is 0x80 as an unsigned byte.
        val blockTypeId: Byte = -128

        return PayloadMessage.splitDataBlock(
            blockTypeId,
            SkyhubSubsystemType.FlightController.id,
            blockBuffer,
            chunkMaxSizeBytes,
            MessageIdentity.Activity("cmd:$name")
        )
    }
}
