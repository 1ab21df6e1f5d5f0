/*
 * Turns each telemetry value into its Double payload and forwards it downstream.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueCollector<T : TelemetryValue<*>> (
    private val collector : FlowCollector<Double>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any non-DoubleValue throws ClassCastException, which ends the collection.
        collector.emit((value as TelemetryValue.DoubleValue).value)
    }

}
