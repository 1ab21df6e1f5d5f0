/*
 * Publishes received values as events and, from a loop launched in the given scope, keeps
 * signalling while no value has arrived for five seconds. Equality depends only on the sensor
 * type.
 */
package com.dalrevo.skyhub.data

import com.dalrevo.skyhub.SensorType
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class MutableScalarSensorImpl(
    override val type: SensorType.Scalar,
    coroutineScope: CoroutineScope
) : MutableScalarSensor {

    /**
     * Stays null until the first value arrives, so nothing is marked outdated before then.
     */
    private var lastReceivedTs: Long? = null
    /**
     * With no replay or buffer, emit waits for the current collectors, and an event emitted with
     * no collector is dropped.
     */
    private val _events = MutableSharedFlow<ScalarSensorEvent>()
    override val events: Flow<ScalarSensorEvent> = _events.asSharedFlow()

    private val expirationInterval = 5.seconds

    init {
        // A separate job that checks the inactivity of incoming messages
        coroutineScope.launch {
            while (isActive) {
                lastReceivedTs?.let { lastReceivedTs ->
                    if (System.currentTimeMillis() - lastReceivedTs >= expirationInterval.inWholeMilliseconds) {
                        _events.emit(ScalarSensorEvent.ValueOutdated)
                    }
                }
                delay(1.seconds)
            }
        }
    }

    override suspend fun onValueReceived(value: SensorValue?) {
        lastReceivedTs = System.currentTimeMillis()
        _events.emit(ScalarSensorEvent.ValueReceived(value))
    }

    override fun asReadOnly(): ScalarSensor {
        return object : ScalarSensor by this {
            /**
             * Equal to any ScalarSensor of the same type, just as the mutable instance is.
             */
            override fun equals(other: Any?): Boolean = other is ScalarSensor && type == other.type

            override fun hashCode(): Int = type.hashCode()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScalarSensor) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }
}
