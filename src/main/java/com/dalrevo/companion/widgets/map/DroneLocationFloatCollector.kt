/*
 * Forwards the inner value of each float telemetry item to a Float? collector.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class DroneLocationFloatCollector<T>(
    private val collector: FlowCollector<Float?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any other type fails this cast with a ClassCastException.
        val telemetryValue = value as TelemetryValue.FloatValue
        collector.emit(telemetryValue.value)
    }
}
