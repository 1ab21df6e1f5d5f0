/*
 * Encodes a pong as an incoming OnboardMessage. Its ten-byte payload has the layout
 * PongMessage.deserialize reads: the timeout, then the major byte, then the minor byte.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import java.nio.ByteBuffer

fun pongMessage(timeout: Long, protocolVersion: Version): OnboardMessage {
  val kind = MessageKind.Incoming.PONG
  val content = ByteBuffer.allocate(Long.SIZE_BYTES + 2).order(OnboardMessage.BYTE_ORDER).run {
    putLong(timeout)
    array()
  }.also {
    // Writes straight into the backing array at indices 8 and 9. toByte keeps only the low eight
    // bits, so a major of 256 is sent as 0.
    it[Long.SIZE_BYTES] = protocolVersion.major.toByte()
    it[Long.SIZE_BYTES + 1] = protocolVersion.minor.toByte()
  }
  val identity = MessageIdentity.Incoming.next()
  return OnboardMessage(kind, content, identity)
}
