/*
 * Reads optional telemetry values from a byte stream, where each value begins with a presence byte
 * and its payload follows only when that byte is above zero, otherwise the value is null. Three
 * base classes decode a boolean, a little-endian 32-bit int and an unsigned byte, and each
 * concrete subclass pairs one of these decoders with a SkyhubTelemetryField. Building a value
 * consumes bytes from the shared stream, so values must be constructed in the same order as their
 * bytes appear.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

sealed class SkyhubTelemetryValue {
    abstract val field: SkyhubTelemetryField

    sealed class BooleanValue protected constructor(val value: Boolean?) : SkyhubTelemetryValue() {
        companion object {
            fun deserialize(input: InputStream): Boolean? {
                // A zero presence byte or end of stream (-1) gives null and consumes one byte;
                // otherwise the next byte is true when above zero.
                return if (input.read() > 0) {
                    input.read() > 0
                } else {
                    null
                }
            }
        }

        /**
         * Decoding happens while the base class is built, before the subclass's field property is
         * set.
         */
        protected constructor(input: InputStream) : this(deserialize(input))
    }

    sealed class IntValue protected constructor(val value: Int?) : SkyhubTelemetryValue() {
        companion object {
            fun deserialize(input: InputStream): Int? {
                return if (input.read() > 0) {
                    // Example: bytes 01 00 00 00 decode to 1, since the low byte comes first.
                    val buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    repeat(4) {
                        buffer.put(input.read().toByte())
                    }
                    // The absolute get at index 0 reads the int without flipping the buffer after
                    // the four puts.
                    buffer.getInt(0)
                } else {
                    null
                }
            }
        }

        protected constructor(input: InputStream) : this(deserialize(input))
    }

    sealed class UInt8Value protected constructor(val value: Int?) : SkyhubTelemetryValue() {
        companion object {
            fun deserialize(input: InputStream): Int? {
                return if (input.read() > 0) {
                    val buffer = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
                    buffer.put(input.read().toByte())
                    // Masking with 0xff turns the signed byte -1 (0xFF) into 255, so results fall
                    // in 0..255.
                    buffer.get(0).toInt().and(0xff)
                } else {
                    null
                }
            }
        }

        protected constructor(input: InputStream) : this(deserialize(input))
    }

    class MissionId(input: InputStream) : IntValue(input) {
        override val field = SkyhubTelemetryField.MissionId
    }

    class IsMissionExecutionAvailable(input: InputStream) : BooleanValue(input) {
        override val field = SkyhubTelemetryField.IsMissionExecutionAvailable
    }

    class TargetWaypointIndex(input: InputStream) : IntValue(input) {
        override val field = SkyhubTelemetryField.TargetWaypointIndex
    }

    class MotorState(input: InputStream) : UInt8Value(input) {
        override val field: SkyhubTelemetryField = SkyhubTelemetryField.MotorsState
    }
}
