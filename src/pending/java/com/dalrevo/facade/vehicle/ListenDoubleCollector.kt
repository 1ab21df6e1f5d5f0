/*
 * Forwards each telemetry value's double payload to a wrapped double collector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleCollector(
    private val collector: FlowCollector<Double>
): FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Throws ClassCastException unless the value is a DoubleValue.
        collector.emit(
            (value as TelemetryValue.DoubleValue).value
        )
    }
}
