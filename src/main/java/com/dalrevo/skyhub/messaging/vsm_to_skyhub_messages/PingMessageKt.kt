/*
 * Builds an outgoing PING onboard message whose 10-byte body holds a timestamp and the protocol
 * version. Each call tags the message with a fresh identity for a single-message ping activity.
 */
@file:JvmName("PingMessageKt")

package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import java.nio.ByteBuffer

/**
 * If no timestamp is passed, it defaults to the current wall-clock time in milliseconds.
 */
fun pingMessage(
    protocolVersion: Version,
    timestamp: Long = System.currentTimeMillis()
): OnboardMessage {
    val onboardKind = MessageKind.Outgoing.PING
    // 8-byte timestamp followed by the protocol major and minor version bytes
    val body = ByteBuffer.allocate(10).order(OnboardMessage.BYTE_ORDER)
        .putLong(timestamp)
        .apply {
            // After putLong the position is 8, so the version bytes go straight into the backing
            // array at 8 and 9. Only the low 8 bits of each part are kept, so a minor of 258 is
            // sent as 2.
            array()[8] = (protocolVersion.major and 0xFF).toByte()
            array()[9] = (protocolVersion.minor and 0xFF).toByte()
        }
        .array()

    return OnboardMessage(
        onboardKind,
        body,
        MessageIdentity.Outgoing.nextForSingleMessageActivity("ping")
    )
}
