/*
 * Exercises the onboard framing. PayloadMessage splits a data block into chunks, and
 * OnboardMessage wraps each chunk in a package; OnboardMessage.parseMessage and
 * PayloadMessage.join then restore the block. The checksum is pinned to CRC MCRF4XX over the
 * leading bytes, stored low byte first right after them. A bad checksum only marks a message
 * invalid, while a short package is refused outright.
 */
package com.dalrevo.skyhub.protocol.onboard

import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardMessageTest {

    @Test
    fun dataBlockCrossesTheChannelInPackagesAndIsJoinedBack() {
        val packageSize = 100
        // The bytes follow the pattern (i * 7) mod 256, so a misordered join would show; 250 bytes
        // need more than one chunk of at most 96.
        val data = ByteArray(250) { (it * 7).toByte() }
        // Senders cut chunks 4 bytes under the package size to leave room for the framing.
        val chunks = PayloadMessage.splitDataBlock(
            PayloadMessage.TYPE_PAYLOAD_COMMAND, 0x80.toByte(), data, packageSize - 4, MessageIdentity.Activity("test")
        )

        val packages = chunks.map {
            OnboardMessage(MessageKind.Outgoing.COMMAND, it.generateArray(), it.diagnosticId).generateByteArray()
        }
        assertTrue(packages.all { it.size <= packageSize })
        assertEquals(0xFC.toByte(), packages[0][0])

        // Parsing in reverse order means join cannot depend on arrival order.
        val received = packages.reversed().map { OnboardMessage.parseMessage(it) }
        assertTrue(received.all { it.isValid && it.id == MessageKind.Outgoing.COMMAND })
        val joined = PayloadMessage.join(received.map { PayloadMessage.parseMessageData(it.payload) })
        assertArrayEquals(data, joined.payload)
        assertEquals(0x80.toByte(), joined.type)
    }

    @Test
    fun checksumIsMcrf4xxOverKindLengthAndPayload() {
        // The CRC is first checked against a fixed reference input before its use on a package is
        // trusted.
        assertEquals(0x6F91, CrcMCRF4XX().apply { feedBytes("123456789".toByteArray()) }.crcValue)

        val bytes = OnboardMessage(MessageKind.Incoming.PONG, byteArrayOf(1, 2, 3), MessageIdentity.Incoming.next())
            .generateByteArray()
        // For a three-byte payload the checked range is bytes 0 to 4; the CRC follows at index 5
        // (low byte) and index 6 (high byte).
        val expectedCrc = CrcMCRF4XX().apply { feedBytes(bytes.copyOf(5)) }.crcValue
        assertEquals(expectedCrc and 0xFF, bytes[5].toInt() and 0xFF)
        assertEquals(expectedCrc shr 8, bytes[6].toInt() and 0xFF)

        // Byte 3 lies inside the checked range, so the stored CRC no longer matches; parsing still
        // reports the kind but marks the message invalid.
        val corrupted = bytes.copyOf().also { it[3] = 9 }
        val parsed = OnboardMessage.parseMessage(corrupted)
        assertFalse(parsed.isValid)
        assertEquals(MessageKind.Incoming.PONG, parsed.id)
    }

    @Test(expected = IllegalArgumentException::class)
    fun truncatedPackageIsRefused() {
        val bytes = OnboardMessage(MessageKind.Outgoing.PING, ByteArray(10), MessageIdentity.Incoming.next()).generateByteArray()
        // A package one byte short throws instead of parsing as an invalid message.
        OnboardMessage.parseMessage(bytes.copyOf(bytes.size - 1))
    }
}
