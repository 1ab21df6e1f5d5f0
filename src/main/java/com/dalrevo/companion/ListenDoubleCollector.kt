/*
 * Unwraps each telemetry value as a DoubleValue and forwards its Double payload downstream; a
 * value of any other kind makes the cast throw.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleCollector(
    private val collector: FlowCollector<Double?>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        collector.emit((value as TelemetryValue.DoubleValue).value)
    }
}
