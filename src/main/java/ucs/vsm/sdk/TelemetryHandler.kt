/*
 * Forwards a vehicle's telemetry and log events from its session to the UCS. Constructing the
 * handler through attachTo starts two coroutines in the session scope. One buffers every telemetry
 * value and, once the send interval has passed, turns the batch into one Device_status message of
 * Telemetry_field entries. The other sends each vehicle log event marked sendToUcs as a status
 * message with severity, source and an optional code. Field ids come from the session's telemetry
 * map, and timestamps are sent as milliseconds since the vehicle's beginOfEpoch.
 */
package ucs.vsm.sdk

import com.google.protobuf.ByteString
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_status
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Telemetry_field
import com.dalrevo.vsm.telemetry.TelemetryEnum
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.VehicleLog
import com.dalrevo.vsm.telemetry.known.DistanceCircle
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import org.slf4j.event.Level
import ucs.vsm.sdk.utils.toProto

class TelemetryHandler private constructor(
    private val vehicleSession: VehicleSession,
    sendingFrequencyLimitHz: Int = 5
) {

    private val logger = LoggerFactory.getLogger(TelemetryHandler::class.java)
    private val sendingInterval: Duration

    init {
        // The range is checked before the interval is derived. For example, the default of 5 Hz
        // gives 0.2 seconds, so at most one batch goes out every 200 ms.
        require(sendingFrequencyLimitHz in 1..100) { "Sending frequency limit must be in range 1..100 (inclusive)." }
        sendingInterval = (1.0 / sendingFrequencyLimitHz).toDuration(DurationUnit.SECONDS)
        var nextTimeToSend = System.currentTimeMillis() + sendingInterval.inWholeMilliseconds
        val buffer = mutableListOf<TelemetryValue<*>>()
        vehicleSession.launch {
            vehicleSession.vehicle.telemetry.flow.collect {
                // The buffer is local to this one collector, which handles values one at a time.
                buffer += it
                // Only the arrival of a new value triggers a flush. If values stop arriving,
                // buffered ones wait until the next value comes.
                if (System.currentTimeMillis() >= nextTimeToSend) {
                    try {
                        send(buffer)
                    } catch (e: IllegalStateException) {
                        logger.info(
                            "Stopped handling telemetry, cause session '${vehicleSession.ucs}' has been closed.",
                            e
                        )
                        cancel()
                    } catch (e: Throwable) {
                        logger.error("Failed to send telemetry package to UCS.", e)
                    }
                    // The buffer is cleared and the deadline reset even after a failed send, so a
                    // failed batch is dropped rather than retried.
                    buffer.clear()
                    nextTimeToSend = System.currentTimeMillis() + sendingInterval.inWholeMilliseconds
                }
            }
        }
        // Log events are sent one by one as they arrive, with no rate limit or batching.
        vehicleSession.launch {
            vehicleSession.vehicle.telemetry.vehicleLog
                .filter { it.sendToUcs }
                .collect { send(it) }
        }
    }

    private fun send(entry: VehicleLog.Event) {
        val code = entry.code
        val message = Device_status.newBuilder()
            .addStatusMessages(entry.message)
            .addMessagesSeverity(entry.severity.toProto())
            .addSource(entry.source.toProto())

        // The code is optional, so the message gets one only when the event carries it.
        if (code != null) {
            message.addCode(code.toProto())
        }

        vehicleSession.ucs.sendDeviceStatus(vehicleSession.vehicle.id, message.build())
    }

    private fun send(values: Collection<TelemetryValue<*>>) {
        for (value in values) {
            // NaN values only produce a warning and are still included in the batch.
            if (value.isNaN())
                logger.warn("Trying to send '${value.field.id}'='NaN' may cause issues.")
        }
        val message = buildTelemetryMessage(vehicleSession.vehicle, values, vehicleSession.telemetryMap)
        vehicleSession.ucs.sendTelemetry(vehicleSession.vehicle.id, message)
        logger.atLevel(Level.TRACE).log {
            "Telemetry sent to ucs (${vehicleSession.ucs.remotePeer.address}): ${toString(values)}"
        }
    }

    private fun TelemetryValue<*>.isNaN() = when (this) {
        is TelemetryValue.DoubleValue -> value?.isNaN() == true
        is TelemetryValue.FloatValue -> value?.isNaN() == true
        else -> false
    }

    /**
     * For example, values speed=3.5 and mode="auto" render as {speed=3.5, mode='auto'}. A null
     * value renders as <null>.
     */
    private fun toString(values: Collection<TelemetryValue<*>>): String {
        return buildString {
            append("{")
            values.forEachIndexed { index, value ->
                append(value.field.id)
                append("=")
                if (value.value is String) append("'")
                append(value.value ?: "<null>")
                if (value.value is String) append("'")
                if (index < values.size - 1) append(", ")
            }
            append("}")
        }
    }

    private fun buildTelemetryMessage(
        vehicle: Vehicle,
        telemetryValues: Collection<TelemetryValue<*>>,
        registeredTelemetryIds: Map<TelemetryField<*>, Int?>
    ): Device_status {
        val message = Device_status.newBuilder()
        for (value in telemetryValues) {
            // There are three outcomes. With no map entry, the value is warned about and skipped.
            // With the fieldIdNotCompatible marker, it is skipped silently. Otherwise it is added
            // with its time offset, so a value 1500 ms after beginOfEpoch carries 1500.
            when (val fieldId = registeredTelemetryIds[value.field]) {
                null -> logger.warn("Unregistered telemetry used: ${value.field.id}")
                VehicleSession.fieldIdNotCompatible -> Unit
                else -> message.addTelemetryFields(
                    buildTelemetryField(
                        value,
                        fieldId,
                        value.timestamp.toEpochMilli() - vehicle.beginOfEpoch
                    )
                )
            }
        }
        return message.build()
    }

    /**
     * Null values are encoded as the not-available meta value, so buildVsmValue only ever receives
     * non-null values and its !! assertions hold.
     */
    private fun buildTelemetryField(telemetryValue: TelemetryValue<*>, fieldId: Int, sinceEpoch: Long): Telemetry_field =
        if (telemetryValue.value == null) buildNan(fieldId, sinceEpoch)
        else buildVsmValue(telemetryValue).let {
            Telemetry_field.newBuilder()
                .setFieldId(fieldId)
                .setValue(it)
                .setMsSinceEpoch(sinceEpoch)
                .build()
        }

    private fun buildVsmValue(telemetryValue: TelemetryValue<*>): Field_value.Builder {
        val fieldBuilder = Field_value.newBuilder()
        // Enum values are sent as their integer id through the same int slot as IntegerValue.
        return when (telemetryValue) {
            is TelemetryValue.BooleanValue -> fieldBuilder.setBoolValue(telemetryValue.value!!)
            is TelemetryValue.DoubleValue -> fieldBuilder.setDoubleValue(telemetryValue.value!!)
            is TelemetryValue.FloatValue -> fieldBuilder.setFloatValue(telemetryValue.value!!)
            is TelemetryValue.StringValue -> fieldBuilder.setStringValue(telemetryValue.value!!)
            is TelemetryValue.IntegerValue -> fieldBuilder.setIntValue(telemetryValue.value!!)
            is TelemetryValue.EnumValue -> fieldBuilder.setIntValue((telemetryValue.value!! as TelemetryEnum).id)
            is TelemetryValue.DistanceCircleValue -> {
                val distances = (telemetryValue.value as DistanceCircle).distances
                // The capacity is one marker byte plus two bytes per distance. For example, 8
                // distances need 17 bytes.
                val buffer = ByteBuffer.allocate(distances.size * 2 + 1).order(ByteOrder.LITTLE_ENDIAN)

                // Leading byte 7, then each distance as a little-endian short
                buffer.put(7.toByte())
                for (i in 0 until distances.size) {
                    buffer.putShort(distances[i].toShort())
                }
                (buffer as Buffer).flip()

                // copyFrom reads from position to limit, and the flip above set those bounds to
                // exactly the bytes written.
                fieldBuilder.setBytesValue(ByteString.copyFrom(buffer))
            }
        }
    }

    private fun buildNan(id: Int, msSinceEpoch: Long) = Telemetry_field.newBuilder()
        .setFieldId(id)
        .setValue(Field_value.newBuilder().setMetaValue(VsmDefinitionsProto.Meta_value.META_VALUE_NA))
        .setMsSinceEpoch(msSinceEpoch)
        .build()

    companion object {
        // The new handler is not stored; it stays reachable through the coroutines it launched in
        // the session.
        internal fun attachTo(vehicleSession: VehicleSession) {
            TelemetryHandler(vehicleSession)
        }
    }
}
