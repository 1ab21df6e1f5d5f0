/*
 * Decodes a pong payload into a timeout and a protocol version. The version bytes are optional, so
 * shorter payloads fall back to a default version.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import java.nio.ByteBuffer

class PongMessage(
  val timeout: Long,
  val protocolVersion: Version,
) {
  companion object {
    private const val TIMEOUT_SIZE_BYTES = Long.SIZE_BYTES

    fun deserialize(data: ByteArray): PongMessage {
      val buffer = ByteBuffer.wrap(data).order(OnboardMessage.BYTE_ORDER)
      // Reads the first eight bytes in OnboardMessage.BYTE_ORDER. Fewer than eight bytes throws
      // BufferUnderflowException.
      val timeout = buffer.long
      val protocolVersionMajor: UByte
      val protocolVersionMinor: UByte
      // A byte after the timeout means the major and minor pair follows. A bare eight-byte payload
      // gives version 0.1.
      if (data.size > TIMEOUT_SIZE_BYTES) {
        // Going through UByte turns 0xFF into 255 rather than -1.
        protocolVersionMajor = buffer.get().toUByte()
        protocolVersionMinor = buffer.get().toUByte()
      } else {
        protocolVersionMajor = 0u
        protocolVersionMinor = 1u
      }
      return PongMessage(timeout, Version(protocolVersionMajor.toInt(), protocolVersionMinor.toInt()))
    }
  }
}
