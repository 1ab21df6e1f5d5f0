/*
 * Parses raw byte frames into typed message bodies. deserialize stores the frame and then
 * dispatches to the subclass's deserializeImpl. Data messages wrap the frame in a little-endian
 * ByteBuffer, read a four-byte header that includes the type id, and hand the remaining payload to
 * each subclass's deserialize. Telemetry bodies instead read a stream of id-tagged fields.
 * Properties are filled only by deserialize, so reading them on a fresh instance throws from
 * lateinit or Delegates.notNull.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

import com.dalrevo.skyhub.CustomSensorCode
import com.dalrevo.skyhub.SensorType
import com.dalrevo.skyhub.messaging.AlgorithmStatus
import com.dalrevo.skyhub.messaging.MissionState
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.properties.Delegates

/**
 * Each instance is filled in place by one deserialize call, and the sealed hierarchy lets callers
 * match exhaustively on the concrete body kind.
 */
sealed class SkyhubMessageBody {

    /**
     * Holds the exact frame passed to deserialize; it is unset until then, so reading raw first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var _raw: ByteArray

    val raw: ByteArray get() = _raw

    /**
     * Stores the frame before parsing, so raw stays available even when deserializeImpl throws on
     * a malformed payload.
     */
    fun deserialize(data: ByteArray) {
        _raw = data
        deserializeImpl(data)
    }

    protected abstract fun deserializeImpl(data: ByteArray)

    sealed class DataMessageBody: SkyhubMessageBody() {

        private lateinit var _messageType: SkyhubDataMessageType

        val messageType: SkyhubDataMessageType get() = _messageType

        protected abstract fun deserialize(input: ByteBuffer)

        // Final so every data message shares the same header layout; subclasses only see the
        // buffer positioned after it.
        final override fun deserializeImpl(data: ByteArray) {
            // Little-endian order applies to every multi-byte read here and in subclasses, e.g.
            // type id bytes 0x05 0x00 read as 5.
            val input = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
            // Byte 0 is the version and byte 1 the safety byte; reading them moves the position to
            // the type id at bytes 2 and 3.
            val dataMessageVersion = input.get()
            val safetyBitByte = input.get()
            val messageTypeId = input.short
            _messageType = SkyhubDataMessageType.byId(messageTypeId.toInt())
            // Subclass parsing starts at offset 4, so input.remaining() there equals the payload
            // length.
            deserialize(input)
        }

        // Common shape for sensor readings; each concrete class maps itself to a fixed
        // SensorType.Scalar.
        sealed class SensorData: DataMessageBody() {

            abstract val value: Float
            abstract val health: SensorHealth
            abstract val sensor: SensorType.Scalar

            sealed class Scalar: SensorData() {

                companion object {

                    /**
                     * One leading byte, a four-byte float value and a one-byte health code.
                     */
                    private const val DATA_SIZE = 6
                }

                private lateinit var _health: SensorHealth
                private var unknown by Delegates.notNull<Byte>()
                private var _value by  Delegates.notNull<Float>()

                override val value: Float get() = _value
                override val health: SensorHealth get() = _health

                /**
                 * Requires exactly DATA_SIZE payload bytes, so a 10-byte frame (4 header + 6)
                 * passes, while 9 or 11 bytes throw before any field is set.
                 */
                override fun deserialize(input: ByteBuffer) {
                    val payloadSize = input.remaining()
                    if (payloadSize != DATA_SIZE) {
                        throw IllegalArgumentException("Wrong fragment size ($payloadSize bytes) of scalar sensor data. Expected $DATA_SIZE bytes.")
                    }
                    unknown = input.get()
                    _value = input.float
                    val healthCode = input.get()
                    // The health byte comes last, after the value.
                    _health = SensorHealth.byCode(healthCode)
                }

                class CustomSensor(val code: CustomSensorCode): Scalar() {

                    /**
                     * Resolved on every access from the constructor's code, not from the payload.
                     */
                    override val sensor: SensorType.Scalar get() =
                        SensorType.Scalar.CustomSensor.byCode(code)
                }

                class EchoSounder: Scalar() {

                    override val sensor: SensorType.Scalar get() = SensorType.Scalar.EchoSounder
                }

                class GasDetector: Scalar() {

                    override val sensor: SensorType.Scalar get() = SensorType.Scalar.GasDetector
                }

                class MetalDetector: Scalar() {

                    override val sensor: SensorType.Scalar get() = SensorType.Scalar.MetalDetector
                }

                class ConductivityMeter: Scalar() {

                    override val sensor: SensorType.Scalar get() = SensorType.Scalar.ConductivityMeter
                }

                class Anemometer: Scalar() {

                    override val sensor: SensorType.Scalar get() = SensorType.Scalar.Anemometer
                }
            }

            class Altimeter: SensorData() {

                companion object {

                    /**
                     * Unlike Scalar there is no leading byte, only the float value and the health
                     * code, so a valid frame is 9 bytes.
                     */
                    private const val DATA_SIZE = 5
                }

                private lateinit var _health: SensorHealth
                private var _value by  Delegates.notNull<Float>()

                override val value: Float get() = _value
                override val health: SensorHealth get() = _health
                override val sensor: SensorType.Scalar get() = SensorType.Scalar.Altimeter

                override fun deserialize(input: ByteBuffer) {
                    val payloadSize = input.remaining()
                    if (payloadSize != DATA_SIZE) {
                        throw IllegalArgumentException("Wrong fragment size ($payloadSize bytes) of scalar sensor data. Expected $DATA_SIZE bytes.")
                    }
                    _value = input.float
                    val healthCode = input.get()
                    _health = SensorHealth.byCode(healthCode)
                }
            }
        }

        class TextMessageBody: DataMessageBody() {

            private lateinit var _text: String

            val text: String get() = _text

            /**
             * Takes every byte after the header as text, decoded with the platform default
             * charset; an empty payload yields an empty string.
             */
            override fun deserialize(input: ByteBuffer) {
                val payload = ByteArray(input.remaining())
                input.get(payload)
                _text = String(payload)
            }
        }

        class GprStatus: DataMessageBody() {

            var isConnected by Delegates.notNull<Boolean>()
                private set

            var isRecording by Delegates.notNull<Boolean>()
                private set


            override fun deserialize(input: ByteBuffer) {
                // Only the exact value 1 means true, so 0, 2 or any other byte reads as false;
                // fewer than two payload bytes makes ByteBuffer throw BufferUnderflowException.
                isConnected = input.get().toInt() == 1
                isRecording = input.get().toInt() == 1
            }
        }

        class TerrainFollowingStatus: DataMessageBody() {

            lateinit var status: AlgorithmStatus
                private set

            lateinit var missionState: MissionState
                private set

            /**
             * Declared with Delegates.notNull, so reading it before deserialize throws
             * IllegalStateException.
             */
            var targetAltitude: Double by Delegates.notNull()
                private set

            var safeAltitude: Double by Delegates.notNull()
                private set

            var missionVelocity: Double by Delegates.notNull()
                private set

            var returnVelocity: Double by Delegates.notNull()
                private set

            /**
             * Reads four little-endian doubles and then two id bytes, 34 bytes in all; missing
             * bytes throw BufferUnderflowException and extra bytes are left unread.
             */
            override fun deserialize(input: ByteBuffer) {
                targetAltitude = input.double
                safeAltitude = input.double
                missionVelocity = input.double
                returnVelocity = input.double
                status = AlgorithmStatus.byId(input.get())
                missionState = MissionState.byId(input.get())
            }
        }

        class GrasshopperStatus: DataMessageBody() {

            lateinit var status: AlgorithmStatus
                private set

            lateinit var missionState: MissionState
                private set

            var descentTo: Float by Delegates.notNull()
                private set

            var descentSpeed: Float by Delegates.notNull()
                private set

            var hoverTime: Int by Delegates.notNull()
                private set

            var targetAltitude: Float by Delegates.notNull()
                private set

            var speed: Float by Delegates.notNull()
                private set

            /**
             * Layout is three four-byte numbers, the status and state bytes, then two more floats:
             * 4+4+4+1+1+4+4 = 22 payload bytes, with no size check.
             */
            override fun deserialize(input: ByteBuffer) {
                descentTo = input.float
                descentSpeed = input.float
                hoverTime = input.int
                status = AlgorithmStatus.byId(input.get())
                missionState = MissionState.byId(input.get())
                targetAltitude = input.float
                speed = input.float
            }
        }

        class Unstructured: DataMessageBody() {

            /**
             * Keeps the decoded header and the raw bytes but interprets no payload.
             */
            override fun deserialize(input: ByteBuffer) {

            }
        }
    }

    /**
     * Decodes a self-describing list of telemetry fields instead of the data-message header.
     */
    class TelemetryMessageBody: SkyhubMessageBody(), ITelemetryMessage {

        /**
         * Replaced as a whole at the end of parsing and stays an empty list until then.
         */
        override var values = emptyList<SkyhubTelemetryValue>()

        override fun deserializeImpl(data: ByteArray) {
            val stream = ByteArrayInputStream(data)
            // Skips the first byte of the frame, so fields start at offset 1.
            stream.skip(1)
            val tempValues = mutableListOf<SkyhubTelemetryValue>()
            // Each field needs an id byte plus at least one more byte, so a single trailing byte
            // ends the loop silently and a 1-byte frame yields no values.
            while (stream.available() >= 2) {
                // This is the field id; each value constructor then reads its own bytes from the
                // same stream, which moves it to the next id.
                val type = stream.read()
                val field = SkyhubTelemetryField.byId(type)
                // An unrecognised id throws, and the fields already read are dropped because
                // values is not yet assigned.
                if (field == null) {
                    throw IllegalArgumentException("Unknown field id: $type.")
                }
                // Exhaustive over the enum, so adding a constant to SkyhubTelemetryField requires
                // a branch here.
                val value = when (field) {
                    SkyhubTelemetryField.IsMissionExecutionAvailable -> SkyhubTelemetryValue.IsMissionExecutionAvailable(stream)
                    SkyhubTelemetryField.TargetWaypointIndex -> SkyhubTelemetryValue.TargetWaypointIndex(stream)
                    SkyhubTelemetryField.MissionId -> SkyhubTelemetryValue.MissionId(stream)
                    SkyhubTelemetryField.MotorsState -> SkyhubTelemetryValue.MotorState(stream)
                }
                tempValues += value
            }
            // Assigned only after the loop, so a failure partway leaves the previous list in
            // place.
            values = tempValues
        }
    }

    class Unstructured: SkyhubMessageBody() {

        /**
         * Only raw is set; no content is parsed.
         */
        override fun deserializeImpl(data: ByteArray) {

        }
    }
}
