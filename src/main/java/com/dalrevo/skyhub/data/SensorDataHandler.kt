/*
 * Turns the raw input byte flow into sensor readings. SkyhubPayloadDataDecoder decodes the bytes,
 * and only its SensorData messages are kept. A mutable sensor is created for each sensor type the
 * first time that type is seen, and each reading is passed to it. The active-sensor set exposes
 * the read-only view of each registered sensor. Collection starts in the constructor on the given
 * scope, so registration and forwarding begin as soon as the object exists.
 */
package com.dalrevo.skyhub.data

import com.dalrevo.skyhub.SensorType
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SensorHealth
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

internal class SensorDataHandler(
    input: Flow<ByteArray>,
    private val coroutineScope: CoroutineScope
) {
    companion object {
        private val log = LoggerFactory.getLogger(SensorDataHandler::class.java)
    }

    /**
     * Filled lazily by onMessageReceived. That is only called from the single collector, so
     * messages are handled one at a time.
     */
    private val sensorByType = mutableMapOf<SensorType, MutableScalarSensor>()

    private val _activeSensors = MutableStateFlow<Set<ScalarSensor>>(emptySet())
    val activeSensors: Flow<Set<ScalarSensor>> = _activeSensors.asStateFlow()

    private val skyhubPayloadDataDecoder = SkyhubPayloadDataDecoder(input)

    init {
        coroutineScope.launch {
            skyhubPayloadDataDecoder.payloadData
                .filterIsInstance<SkyhubMessageBody.DataMessageBody.SensorData>()
                .collect(::onMessageReceived)
        }
    }

    private suspend fun onMessageReceived(msg: SkyhubMessageBody.DataMessageBody.SensorData) {
        // Set only inside getOrPut's default lambda, so the active set grows once per new sensor
        // type.
        var created = false
        val sensor = sensorByType.getOrPut(msg.sensor) {
            created = true
            mutableScalarSensor(
                type = msg.sensor,
                coroutineScope = coroutineScope
            ).also {
                log.atInfo()
                    .addKeyValue("type", msg.sensor.name)
                    .log("Sensor registered.")
            }
        }
        if (created) {
            _activeSensors.update { sensors -> sensors + sensor.asReadOnly() }
        }
        sensor.onValueReceived(
            when (msg.health) {
                SensorHealth.Good -> SensorValue(quality = SensorValue.Quality.Good, value = msg.value)
                SensorHealth.OverMax, SensorHealth.UnderMin ->
                    SensorValue(quality = SensorValue.Quality.OutOfRange, value = msg.value)
                SensorHealth.SensorError ->
                    SensorValue(quality = SensorValue.Quality.SensorError, value = msg.value)
                SensorHealth.NoValue -> null
            }
        )
    }
}
