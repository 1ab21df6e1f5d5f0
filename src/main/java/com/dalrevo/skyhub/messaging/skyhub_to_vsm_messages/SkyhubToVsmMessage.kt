/*
 * Wraps a complete payload message from Skyhub and chooses a typed body to decode its payload. The
 * message type selects the body: 3 is telemetry, 0 and 2 are unstructured, and 1 is a data message
 * whose subtype id is read from the start of the payload. Any error while choosing or decoding the
 * body is logged along with a hex dump, and the payload is then decoded again into an unstructured
 * data body instead. Instances are created only through from, because the constructor is private.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

import com.dalrevo.skyhub.protocol.onboard.CompletePayloadMessage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UnknownFormatConversionException
import org.slf4j.LoggerFactory

/**
 * Representation of a message sent from Skyhub to VSM.
 */
class SkyhubToVsmMessage private constructor(msg: CompletePayloadMessage) {

    val payloadId = msg.payloadId
    val type = msg.type
    val body: SkyhubMessageBody

    init {
        // Catching Throwable covers both the unknown-type exception and short-payload errors from
        // createBody, as well as any failure inside deserialize.
        body = try {
            createBody(msg).also {
                it.deserialize(msg.payload)
            }
        } catch (e: Throwable) {
            log.error("Failed to deserialize body of the message #${msg.identification.toInt()} (type=${msg.type.toInt()}).", e)
            // The hex dump is built inside the lambda, so the bytes are formatted only when debug
            // logging is enabled.
            log.atDebug().log {
                "Message (hex): " + ByteArrayOutputStream().use { b ->
                    msg.dump(b)
                    b.toByteArray()
                }.joinToString(" ") { "%02X".format(it) }
            }
            // The fallback is always the data-message Unstructured body, whatever the message type
            // was.
            SkyhubMessageBody.DataMessageBody.Unstructured().also {
                it.deserialize(msg.payload)
            }
        }
    }

    private fun createBody(msg: CompletePayloadMessage): SkyhubMessageBody {
        return when (msg.type.toInt()) {
            3 -> SkyhubMessageBody.TelemetryMessageBody()
            1 -> {
                // Settings, Unknown and several recognised subtypes still map to Unstructured
                // bodies, so only the remaining subtypes get structured decoding.
                when (val type = readDataMessageType(msg.payload)) {
                    is SkyhubDataMessageType.Settings -> SkyhubMessageBody.DataMessageBody.Unstructured()
                    is SkyhubDataMessageType.Unknown -> SkyhubMessageBody.DataMessageBody.Unstructured()
                    SkyhubDataMessageType.Firmware -> SkyhubMessageBody.DataMessageBody.Unstructured()
                    SkyhubDataMessageType.GprStatus -> SkyhubMessageBody.DataMessageBody.GprStatus()
                    SkyhubDataMessageType.GprTrace -> SkyhubMessageBody.DataMessageBody.Unstructured()
                    SkyhubDataMessageType.TerrainFollowingStatus -> SkyhubMessageBody.DataMessageBody.TerrainFollowingStatus()
                    SkyhubDataMessageType.ObstacleAvoidanceStatus -> SkyhubMessageBody.DataMessageBody.Unstructured()
                    SkyhubDataMessageType.GhStatus -> SkyhubMessageBody.DataMessageBody.GrasshopperStatus()
                    SkyhubDataMessageType.AltimeterStatus -> SkyhubMessageBody.DataMessageBody.SensorData.Altimeter()
                    SkyhubDataMessageType.EchoSounderStatus -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.EchoSounder()
                    SkyhubDataMessageType.MetalDetector -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.MetalDetector()
                    is SkyhubDataMessageType.CustomSensor -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.CustomSensor(type.sensorCode)
                    SkyhubDataMessageType.Anemometer -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.Anemometer()
                    SkyhubDataMessageType.ConductivityMeter -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.ConductivityMeter()
                    SkyhubDataMessageType.TextMessage -> SkyhubMessageBody.DataMessageBody.TextMessageBody()
                    SkyhubDataMessageType.GasAnalyzerStatus -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.GasDetector()
                }
            }
            // Any type value other than 0–3 throws, and init turns that into the fallback body.
            0 -> SkyhubMessageBody.Unstructured()
            2 -> SkyhubMessageBody.Unstructured()
            else -> throw UnknownFormatConversionException("Unknown message type ${msg.type.toInt()}")
        }
    }

    private fun readDataMessageType(payload: ByteArray): SkyhubDataMessageType {
        val buffer = ByteBuffer
            .wrap(payload)
            .order(ByteOrder.LITTLE_ENDIAN)
        // Skip the two leading bytes before the data type id
        buffer.get()
        buffer.get()
        // Example: bytes 05 00 give id 5. A payload shorter than four bytes throws
        // BufferUnderflowException, which init catches.
        val data = buffer.short
        return SkyhubDataMessageType.byId(data.toInt())
    }

    companion object {
        private val log = LoggerFactory.getLogger(SkyhubToVsmMessage::class.java)

        fun from(completePayloadMessage: CompletePayloadMessage): SkyhubToVsmMessage = SkyhubToVsmMessage(completePayloadMessage)
    }
}
