/*
 * Events a scalar sensor emits: a new value, which may be null, or staleness.
 */
package com.dalrevo.skyhub.data

sealed class ScalarSensorEvent {
    data class ValueReceived(val value: SensorValue?) : ScalarSensorEvent()
    data object ValueOutdated : ScalarSensorEvent()
}
