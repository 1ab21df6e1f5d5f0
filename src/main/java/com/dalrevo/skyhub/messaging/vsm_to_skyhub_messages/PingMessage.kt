/*
 * Parses an incoming ping by reading its timestamp from the first 8 bytes of the data, in the
 * onboard byte order.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import java.nio.ByteBuffer

class PingMessage private constructor(
    val timestamp: Long
) {
    companion object {
        fun deserialize(data: ByteArray): PingMessage {
            // Fewer than 8 bytes makes the read throw, and any bytes after the eighth are ignored.
            val timestamp = ByteBuffer.wrap(data).order(OnboardMessage.BYTE_ORDER).long
            return PingMessage(timestamp)
        }
    }
}
