/*
 * Maps a telemetry stream to plain doubles by unwrapping each value's payload as a DoubleValue,
 * giving one output per input.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleValueFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        source.collect { telemetryValue ->
            collector.emit((telemetryValue as TelemetryValue.DoubleValue).value)
        }
    }
}
