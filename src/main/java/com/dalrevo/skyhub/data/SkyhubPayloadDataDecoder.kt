/*
 * Turns a flow of raw payload byte arrays into typed data message bodies. Each payload is read for
 * its little-endian message type id, a matching empty body is created, and that body then
 * deserializes the whole payload. A payload that fails anywhere in this path is logged and
 * dropped, so one bad payload does not end the stream.
 */
package com.dalrevo.skyhub.data

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubDataMessageType
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.mapNotNull
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SkyhubPayloadDataDecoder(payloadEncodedData: Flow<ByteArray>) {
    /**
     * Reads the 16-bit id at offsets 2 and 3 in little-endian order: bytes 0x05 0x00 there give 5,
     * and 0xFF 0xFF give -1 because getShort is signed. A payload shorter than four bytes makes
     * getShort throw BufferUnderflowException, which the caller's try block catches.
     */
    private fun readDataMessageType(payload: ByteArray): SkyhubDataMessageType {
        val buffer = ByteBuffer.wrap(payload)
            .order(ByteOrder.LITTLE_ENDIAN)
        // skip the first two bytes; the message type id follows them
        buffer.get()
        buffer.get()
        return SkyhubDataMessageType.Companion.byId(buffer.getShort().toInt())

    }

    val payloadData: Flow<SkyhubMessageBody.DataMessageBody> = payloadEncodedData
        .mapNotNull { data ->
            try {
            val messageType = readDataMessageType(data)
            // The when is an expression, so it must cover every message type. Types without a
            // dedicated body, unknown ids included, fall back to Unstructured.
            val message = when (messageType) {
                SkyhubDataMessageType.AltimeterStatus -> SkyhubMessageBody.DataMessageBody.SensorData.Altimeter()
                SkyhubDataMessageType.Anemometer -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.Anemometer()
                SkyhubDataMessageType.ConductivityMeter -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.ConductivityMeter()
                SkyhubDataMessageType.EchoSounderStatus -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.EchoSounder()
                SkyhubDataMessageType.GasAnalyzerStatus -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.GasDetector()
                SkyhubDataMessageType.MetalDetector -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.MetalDetector()
                is SkyhubDataMessageType.CustomSensor -> SkyhubMessageBody.DataMessageBody.SensorData.Scalar.CustomSensor(messageType.sensorCode)
                SkyhubDataMessageType.TerrainFollowingStatus -> SkyhubMessageBody.DataMessageBody.TerrainFollowingStatus()
                SkyhubDataMessageType.GhStatus -> SkyhubMessageBody.DataMessageBody.GrasshopperStatus()
                SkyhubDataMessageType.TextMessage -> SkyhubMessageBody.DataMessageBody.TextMessageBody()
                SkyhubDataMessageType.ObstacleAvoidanceStatus,
                SkyhubDataMessageType.GprStatus,
                SkyhubDataMessageType.GprTrace,
                SkyhubDataMessageType.Firmware,
                SkyhubDataMessageType.Settings,
                is SkyhubDataMessageType.Unknown -> SkyhubMessageBody.DataMessageBody.Unstructured()
            }
            // The new body is filled from the full array, so the header bytes are part of what
            // deserialize receives.
            message.deserialize(data)
            return@mapNotNull message
            } catch (e: Exception) {
                log.error("Error while decoding incoming data", e)
                // Returning null makes mapNotNull skip this payload and carry on with the next
                // one.
                null
            }
        }.catch {
            // An error from the upstream flow is logged and the flow completes.
            log.error("Error while decoding incoming data", it)

        }
    companion object {
       internal val log: Logger = LoggerFactory.getLogger(SkyhubPayloadDataDecoder::class.java)
    }
}
